package io.pritenix.sdk.time

/**
 * Single entry point for reading the current time as a Long.
 */
object Time {
    /**
     * Returns the current time
     */
    fun now(): Long = currentTime()

}
