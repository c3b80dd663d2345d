/*
 * Null-check and fallback helpers; orDefault substitutes a new empty mutable map for null.
 */
package io.pritenix.sdk.utils

fun Any?.isNull(): Boolean = this == null

fun Any?.isNotNull(): Boolean = this != null

fun <K, V> Map<K, V>?.orDefault(): Map<K, V> {
    return this ?: mutableMapOf()
}

fun <T> T?.or(value: T) : T{
    return this ?: value
}
