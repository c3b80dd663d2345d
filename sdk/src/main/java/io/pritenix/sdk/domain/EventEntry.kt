/*
 * Pairs an event type name with its timestamp for time-span queries.
 */
package io.pritenix.sdk.domain

data class EventEntry(
    val type: String,
    val time: Long,
)
