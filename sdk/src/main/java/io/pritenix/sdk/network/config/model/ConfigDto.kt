/*
 * Holds a configuration decoded by kotlinx.serialization, mapping snake_case keys onto properties,
 * with nested types for data-point selections and endpoint strings.
 */
package io.pritenix.sdk.network.config.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only heartbeatIntervalMs and omEnabled have no default, so decoding fails without their keys;
 * the rest default to null, and endpoints uses its own name as key.
 */
@Serializable
data class ConfigDto(
    @SerialName("datapoints") var dataPoints: DataPoints? = null,
    @SerialName("customer_code") var customerCode: String? = null,
    @SerialName("connector_list") var connectorList: String? = null,
    @SerialName("configuration_id") var configurationId: String? = null,
    var endpoints: Endpoints? = null,
    @SerialName("content_milestone_percent") var contentMilestones: List<Int>? = null,
    @SerialName("ad_milestone_percent") var adMilestones: List<Int>? = null,
    @SerialName("content_qv_sec") var contentQv: List<Int>? = null,
    @SerialName("ad_qv_sec") var adQv: List<Int>? = null,
    @SerialName("heartbeat_interval_ms") var heartbeatIntervalMs: Long,
    @SerialName("om_enabled") var omEnabled: Boolean
) {

    /**
     * The metadata and fluxData sets drop duplicate entries when decoded.
     */
    @Serializable
    data class DataPoints(
        var events: List<Event>?,
        var metadata: MutableSet<String>?,
        @SerialName("flux_data") var fluxData: MutableSet<String>?
    ) {

        /**
         * Each event pairs a name with a mutable list of media types.
         */
        @Serializable
        data class Event(
            var name: String?,
            @SerialName("media_types") var types: MutableList<String>?
        )
    }

    /**
     * Each endpoint string is nullable.
     */
    @Serializable
    data class Endpoints(
        @SerialName("event_ingest") val eventUrl: String?,
        @SerialName("server_ts") val serverTs: String?,
        @SerialName("sampling") val sampling: String?,
        @SerialName("ip_api") val ipApi: String?,
    )
}
