package io.pritenix.sdk.time

/**
 * Wall-clock time in epoch milliseconds.
 */
internal fun currentTime(): Long = System.currentTimeMillis()
