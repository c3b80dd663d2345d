/*
 * Wire model for the time-sync reply, mapping epoch_millis to serverTime.
 */
package io.pritenix.sdk.network.timeSync.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TimeSyncResponse(
    @SerialName("epoch_millis") val serverTime: Long
)
