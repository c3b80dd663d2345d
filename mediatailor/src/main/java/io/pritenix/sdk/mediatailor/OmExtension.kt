/*
 * Translates MediaTailor ad data and tracking events into the Open Measurement types that
 * OMManager consumes. toOmEvent maps each tracking event and builds VAST properties for LOADED and
 * a start payload for START. initSession packages the ad's first verification, the ad view, the
 * content URL and the vendor into one session payload.
 */
package io.pritenix.sdk.mediatailor

import android.view.View
import com.amazon.mediatailorsdk.AdData
import com.amazon.mediatailorsdk.AdTrackingEvent
import io.pritenix.sdk.ad.DzAd
import io.pritenix.sdk.getPlatform
import io.pritenix.sdk.openmeasurement.OMManager
import io.pritenix.sdk.openmeasurement.OMVastProperties
import io.pritenix.sdk.openmeasurement.OmAdData
import io.pritenix.sdk.openmeasurement.OmAdVerification
import io.pritenix.sdk.openmeasurement.OmEvent
import io.pritenix.sdk.openmeasurement.OmSessionPayload
import io.pritenix.sdk.openmeasurement.OmVendor

fun AdTrackingEvent.toOmEvent(ad: AdData, position: DzAd.Position): OmEvent {
    // The when covers all fifteen tracking events as an expression, so a new AdTrackingEvent value
    // fails compilation here until it is mapped.
    return when (this) {
        AdTrackingEvent.IMPRESSION -> OmEvent.Impression
        AdTrackingEvent.LOADED -> OmEvent.Loaded(ad.createVastProperties(position))
        // Volume is fixed at full, and the ad duration is passed through as a float.
        AdTrackingEvent.START -> OmEvent.Start(
            duration = ad.duration.toFloat(),
            volume = 1f
        )
        AdTrackingEvent.FIRST_QUARTILE -> OmEvent.FirstQuartile
        AdTrackingEvent.MID_POINT -> OmEvent.MidPoint
        AdTrackingEvent.THIRD_QUARTILE -> OmEvent.ThirdQuartile
        AdTrackingEvent.COMPLETE -> OmEvent.Complete
        AdTrackingEvent.MUTE -> OmEvent.Mute
        AdTrackingEvent.UNMUTE -> OmEvent.Unmute
        AdTrackingEvent.PAUSE -> OmEvent.Pause
        AdTrackingEvent.RESUME -> OmEvent.Resume
        AdTrackingEvent.FULLSCREEN -> OmEvent.Fullscreen
        AdTrackingEvent.EXIT_FULLSCREEN -> OmEvent.ExitFullscreen
        AdTrackingEvent.CLICK_THROUGH -> OmEvent.ClickThrough
        AdTrackingEvent.SKIP -> OmEvent.Skip
    }
}

fun OMManager.initSession(ad: AdData, adView: View, contentUrl: String, vendorName: String) {
    // Only the first verification entry is used, and a null or empty list starts no OM session at
    // all.
    ad.adVerifications?.firstOrNull()?.let {
        // A missing ad id becomes an empty string in the payload.
        initialiseSession(
            OmSessionPayload(
                ad = OmAdData(
                    adId = ad.adId ?: "",
                    adVerifications = it.toVerificationScriptResource(vendorName)
                ),
                adView = adView,
                contentUrl = contentUrl,
                vendor = OmVendor(vendorName, getPlatform().version)
            )
        )
    }
}

private fun AdData.AdVerification.toVerificationScriptResource(vendorName: String): OmAdVerification {
    // Only the URI of the first JavaScript resource is kept, and it is null when there is none.
    return OmAdVerification(
        vendor = vendorName,
        javaScriptResource = javaScriptResource?.getOrNull(0)?.uri,
        verificationParameters = verificationParameters
    )
}

/**
 * The ad counts as skippable when skipOffset is zero or more, so a negative offset marks it
 * non-skippable. The position is passed by its name, e.g. "pre".
 */
private fun AdData.createVastProperties(position: DzAd.Position): OMVastProperties {
    // For example, skipOffset 5.0 yields skippable true with offset 5f, while -1.0 yields false
    // and -1f.
    return OMVastProperties(
        skipOffset >= 0.0,
        skipOffset.toFloat(),
        false,
        position.name
    )
}
