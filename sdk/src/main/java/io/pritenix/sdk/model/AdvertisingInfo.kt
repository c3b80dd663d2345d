/*
 * Pairs an ID string with a limit-ad-tracking flag; equality compares both fields.
 */
package io.pritenix.sdk.model

data class AdvertisingInfo(
    val id: String,
    val isLimitAdTrackingEnabled: Boolean
)
