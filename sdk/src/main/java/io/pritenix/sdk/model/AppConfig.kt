/*
 * Read-only app configuration the SDK consults: nullable identifiers, endpoints and milestone
 * lists, a heartbeat interval, an OM flag, and yes-or-no lookups for events, flux entries and
 * metadata.
 */
package io.pritenix.sdk.model

import io.pritenix.sdk.network.config.model.ConfigDto

interface AppConfig {
    val customerCode: String?

    val connectorList: String?

    val configurationId: String?

    val endpoints: ConfigDto.Endpoints?

    val contentMilestones: List<Int>?

    val adMilestones: List<Int>?

    val contentQv: List<Int>?

    val adQv: List<Int>?

    val heartbeatIntervalMs: Long

    val omEnabled: Boolean


    fun isEventEnabled(name: String, type: String?): Boolean

    fun isFluxEnabled(fx: String): Boolean

    fun isMetadataEnabled(md: String): Boolean
}
