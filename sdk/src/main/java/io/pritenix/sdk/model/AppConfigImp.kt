/*
 * Adapts a ConfigDto to AppConfig by reading each property straight from the DTO on every access,
 * so nothing is copied or cached. The three lookups search the DTO's dataPoints lists and answer
 * false whenever dataPoints or the searched list is null.
 */
package io.pritenix.sdk.model

import io.pritenix.sdk.network.config.model.ConfigDto

class AppConfigImp(val config: ConfigDto) : AppConfig {
    override val customerCode: String?
        get() = config.customerCode

    override val connectorList: String?
        get() = config.connectorList

    override val configurationId: String?
        get() = config.configurationId

    override val endpoints: ConfigDto.Endpoints?
        get() = config.endpoints

    override val contentMilestones: List<Int>? get() = config.contentMilestones

    override val adMilestones: List<Int>? get() = config.adMilestones

    override val contentQv: List<Int>? get() = config.contentQv

    override val adQv: List<Int>? get() = config.adQv

    override val heartbeatIntervalMs: Long get() = config.heartbeatIntervalMs

    override val omEnabled: Boolean get() = config.omEnabled

    // An event type of "na" enables the event for any type.
    override fun isEventEnabled(name: String, type: String?): Boolean {
        // The name must match exactly and case-sensitively, while a type matches ignoring case;
        // for example types ["NA"] enable the event for "ad" or a null type, and a null types list
        // never matches.
        return config.dataPoints?.events?.any { eventsItem -> eventsItem.name == name && (eventsItem.types?.any { element -> element.equals("na", true) || element.equals(type, true) } ?: false) }
            ?: false
    }

    override fun isFluxEnabled(fx: String): Boolean {
        // A case-sensitive membership test, so "Bitrate" and "bitrate" count as different entries.
        return config.dataPoints?.fluxData?.contains(fx) ?: false
    }

    override fun isMetadataEnabled(md: String): Boolean {
        return config.dataPoints?.metadata?.contains(md) ?: false
    }

}
