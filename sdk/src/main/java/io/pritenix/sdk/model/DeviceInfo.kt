/*
 * Carries device and display details as one serializable value, with each field encoded under a
 * snake_case JSON key.
 */
package io.pritenix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * isFullScreen has no SerialName, so it is encoded under its own property name.
 */
@Serializable
data class DeviceInfo(
    @SerialName("device_mfg") val manufacturer: String,
    @SerialName("orientation") val orientation: String,
    @SerialName("device_name") val name: String,
    @SerialName("device_id") val id: String,
    @SerialName("os_version") val osVersion: String,
    @SerialName("os_name") val osName: String,
    @SerialName("device_type") val type: String,
    val isFullScreen: Boolean
)
