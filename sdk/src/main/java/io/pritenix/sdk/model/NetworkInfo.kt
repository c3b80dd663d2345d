/*
 * Holds whether the device is on a mobile connection, plus its user-agent string.
 */
package io.pritenix.sdk.model

data class NetworkInfo(
    val isMobileConnection: Boolean,
    val userAgent: String
)
