/*
 * Describes an event payload that kotlinx.serialization turns into JSON and back. The outer record
 * holds identifiers and category maps, and the nested Event holds the event's type, time and two
 * maps. Every map value goes through AnySerializer, so mixed value types can share one map.
 */
package io.pritenix.sdk.network.events.model

import io.pritenix.sdk.utils.AnySerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only event has no default, so decoding fails without it. Private properties are still written to
 * JSON but cannot be read by callers. The userDetails and device maps default to null, while the
 * other maps default to empty. The customerCode property is the only var.
 */
@Serializable
data class EventDto(
    @SerialName("customer_code")
    private var customerCode: String? = "",

    @SerialName("configuration_id")
    private val configurationId: String = "",

    @SerialName("event_id")
    val eventId: String? = null,

    @SerialName("connector_list")
    private val connectorList: String? = "",

    val event: Event,

    @SerialName("user_details")
    val userDetails: HashMap<String, @Serializable(with = AnySerializer::class) Any>? = null,

    val device: HashMap<String, @Serializable(with = AnySerializer::class) Any>? = null,

    @SerialName("geo_location")
    private val geoLocation: HashMap<String, @Serializable(with = AnySerializer::class) Any> = HashMap(),

    private val network: HashMap<String, @Serializable(with = AnySerializer::class) Any> = HashMap(),

    val video: HashMap<String, @Serializable(with = AnySerializer::class) Any> = hashMapOf(),

    private val ad: HashMap<String, @Serializable(with = AnySerializer::class) Any> = hashMapOf(),

    private val page: HashMap<String, @Serializable(with = AnySerializer::class) Any> = HashMap(),

    @SerialName("ops_metadata")
    private val opsMetadata: HashMap<String, @Serializable(with = AnySerializer::class) Any> = HashMap(),

    private val cdn: HashMap<String, @Serializable(with = AnySerializer::class) Any> = HashMap(),

    private val player: HashMap<String, @Serializable(with = AnySerializer::class) Any> = HashMap(),

    val custom: HashMap<String, @Serializable(with = AnySerializer::class) Any> = hashMapOf(),

    private val cmcd: HashMap<String, @Serializable(with = AnySerializer::class) Any> = HashMap()
) {
    // Decoding needs type and timestamp. On the wire, fluxData is named "metrics" and metaData is
    // named "attributes".
    @Serializable
    data class Event
    (
        val type: String,
        val timestamp: Long,

        @SerialName("metrics")
        val fluxData: HashMap<String, @Serializable(with = AnySerializer::class) Any> = hashMapOf(),

        @SerialName("attributes")
        val metaData: HashMap<String, @Serializable(with = AnySerializer::class) Any> = hashMapOf()
    )
}
