/*
 * Groups the ad data, its view, a content URL and a vendor string into one value with data-class
 * equality.
 */
package io.pritenix.sdk.openmeasurement

import android.view.View

data class OmSessionPayload(
    val ad: OmAdData,
    val adView: View,
    val contentUrl: String,
    val vendor: String
)
