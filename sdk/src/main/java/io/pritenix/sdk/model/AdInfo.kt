/*
 * Pairs an ID string with a limited-ad-tracking flag; equality compares both fields.
 */
package io.pritenix.sdk.model

data class AdInfo(val id: String, val isLimitedAdTrackingEnabled: Boolean)
