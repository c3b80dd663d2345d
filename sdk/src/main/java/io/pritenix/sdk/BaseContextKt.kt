/*
 * Shallow-copies a HashMap into a new one, so the copy can change without altering the source map.
 */
@file:JvmName("BaseContextKt")

package io.pritenix.sdk

import java.util.HashMap

internal fun <K, V> HashMap<K, V>.copy(): HashMap<K, V> {
    val copy = HashMap<K, V>()
    copy.putAll(this)
    return copy
}
