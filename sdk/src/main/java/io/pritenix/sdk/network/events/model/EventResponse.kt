/*
 * Holds a batch reply to events as decoded by kotlinx.serialization, with a nested reply for each
 * event; snake_case JSON keys map to fields through SerialName.
 */
package io.pritenix.sdk.network.events.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Counts and codes are kept as nullable Strings, so absent keys decode to null.
 */
@Serializable
data class EventResponse(
    @SerialName("has_errors")
    var hasErrors: String? = null,
    @SerialName(
        "item_count"
    ) var itemCount: String? = null,
    @SerialName("status_code") var statusCode: String? = null,
    var items: MutableList<EventReply>? = null,
    var status: String? = null,

    ) {
    /**
     * One entry of items, with its own status and error.
     */
    @Serializable
    data class EventReply(
        @SerialName("event_id")
        var eventId: String? = null,
        @SerialName("status_code")
        var statusCode: String? = null,
        var error: String? = null,
        var status: String? = null
    )
}
