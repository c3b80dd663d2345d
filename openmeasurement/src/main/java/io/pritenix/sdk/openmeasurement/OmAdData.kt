/*
 * Pairs the ad id, sent as custom reference data, with its single verification entry.
 */
package io.pritenix.sdk.openmeasurement

data class OmAdData(
    val adId: String,
    val adVerifications: OmAdVerification
)
