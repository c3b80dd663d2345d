/*
 * Fallback values for nullable primitives and guards that clamp durations at zero.
 */
package io.pritenix.sdk.utils

fun Boolean?.orFalse() = this ?: false
fun Boolean?.orTrue() = this ?: true
fun String?.orEmpty() = this ?: ""
fun <T : Number> T?.orZero(): Number = this ?: 0

fun Long.validateDuration(): Long {
    if (this < 0) {
        return 0L
    }
    return this
}

/**
 * Null, zero or negative gives 0; for example, 90000L dividedBy 1000 gives 90.
 */
infix fun Long?.dividedBy(value: Long): Long =
    if (this != null && this > 0) this / value else 0L

infix fun Int?.dividedBy(value: Int): Int =
    if (this != null && this > 0) this / value else 0
