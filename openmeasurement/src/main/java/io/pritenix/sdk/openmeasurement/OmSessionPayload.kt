package io.pritenix.sdk.openmeasurement

import android.view.View

/**
 * Ad, view, content URL and vendor data for an OM session
 * */
data class OmSessionPayload(
    val ad: OmAdData,
    val adView: View,
    val contentUrl: String,
    val vendor: OmVendor,
)
