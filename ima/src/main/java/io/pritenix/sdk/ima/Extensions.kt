/*
 * Converts events and errors from the Google IMA ads SDK into this SDK's own ad model and passes
 * them to a DzAdapter. An AdEvent is converted in two parts: its type goes through a one-to-one
 * enum mapping, and its ad, if present, becomes a DzAd with the duration in milliseconds, a pod
 * position and a click URL. An AdErrorEvent is reduced to its message and numeric error code.
 * Every helper is private, so the two DzAdapter extensions at the end are the only entry points.
 */
package io.pritenix.sdk.ima

import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import io.pritenix.sdk.DzAdapter
import io.pritenix.sdk.ad.DzAd
import io.pritenix.sdk.ad.DzAdEvent
import io.pritenix.sdk.ad.DzAdEventType

/**
 * The click URL is read only when ad is non-null, because the argument to a safe call is not
 * evaluated on null.
 */
private fun AdEvent.toDzAdEvent() = DzAdEvent(
    type = type.toDzEventType(),
    ad = ad?.toDzAd(getAdClickUrl())
)

/**
 * Reads the click URL through reflection. Any exception, such as the method not being declared on
 * the runtime class itself, gives null, and so does a result that is not a String.
 */
private fun AdEvent.getAdClickUrl(): String? {
    return try {
        ad.javaClass.getDeclaredMethod("getClickThruUrl").invoke(ad) as? String
    } catch (ignored: Exception) {
        null
    }
}

/**
 * Duration arrives in seconds and is truncated to milliseconds (15.5 becomes 15500).
 * skipTimeOffset is truncated but keeps its unit (5.9 becomes 5). progress is always -1 here.
 */
private fun Ad.toDzAd(adClickUrl: String?) = DzAd(
    id = adId,
    progress = -1,
    duration = (duration * 1000).toLong(),
    advertiserName = advertiserName,
    adSystem = adSystem,
    creativeId = creativeId,
    skipTimeOffset = skipTimeOffset.toLong(),
    wrapperIds = adWrapperIds.toList(),
    wrapperCreativeId = adWrapperCreativeIds.toList(),
    wrapperAdSystem = adWrapperSystems.toList(),
    adClickUrl = adClickUrl,
    position = position(),
    adPosition = adPodInfo.adPosition,
    totalAds = adPodInfo.totalAds
)

/**
 * Pod index 0 is a pre-roll, -1 a post-roll and every positive index a mid-roll; any other index
 * maps to Unknown.
 */
private fun Ad.position() = when (adPodInfo.podIndex) {
    0 -> DzAd.Position.PreRoll
    -1 -> DzAd.Position.PostRoll
    in 1..Int.MAX_VALUE -> DzAd.Position.MidRoll
    else -> DzAd.Position.Unknown
}

/**
 * Because this when is an expression, it must name every IMA constant. A type added to the library
 * must get a branch here.
 */
private fun AdEvent.AdEventType.toDzEventType() = when (this) {
    AdEvent.AdEventType.ALL_ADS_COMPLETED -> DzAdEventType.ALL_ADS_COMPLETED
    AdEvent.AdEventType.AD_BREAK_ENDED -> DzAdEventType.AD_BREAK_ENDED
    AdEvent.AdEventType.LOADED -> DzAdEventType.LOADED
    AdEvent.AdEventType.COMPLETED -> DzAdEventType.COMPLETED
    AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> DzAdEventType.CONTENT_PAUSE_REQUESTED
    AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> DzAdEventType.CONTENT_RESUME_REQUESTED
    AdEvent.AdEventType.RESUMED -> DzAdEventType.RESUMED
    AdEvent.AdEventType.STARTED -> DzAdEventType.STARTED
    AdEvent.AdEventType.AD_PROGRESS -> DzAdEventType.AD_PROGRESS
    AdEvent.AdEventType.AD_BUFFERING -> DzAdEventType.AD_BUFFERING
    AdEvent.AdEventType.AD_BREAK_STARTED -> DzAdEventType.AD_BREAK_STARTED
    AdEvent.AdEventType.AD_BREAK_FETCH_ERROR -> DzAdEventType.AD_BREAK_FETCH_ERROR
    AdEvent.AdEventType.CLICKED -> DzAdEventType.CLICKED
    AdEvent.AdEventType.CUEPOINTS_CHANGED -> DzAdEventType.CUEPOINTS_CHANGED
    AdEvent.AdEventType.FIRST_QUARTILE -> DzAdEventType.FIRST_QUARTILE
    AdEvent.AdEventType.LOG -> DzAdEventType.LOG
    AdEvent.AdEventType.AD_BREAK_READY -> DzAdEventType.AD_BREAK_READY
    AdEvent.AdEventType.MIDPOINT -> DzAdEventType.MIDPOINT
    AdEvent.AdEventType.PAUSED -> DzAdEventType.PAUSED
    AdEvent.AdEventType.SKIPPABLE_STATE_CHANGED -> DzAdEventType.SKIPPABLE_STATE_CHANGED
    AdEvent.AdEventType.SKIPPED -> DzAdEventType.SKIPPED
    AdEvent.AdEventType.TAPPED -> DzAdEventType.TAPPED
    AdEvent.AdEventType.ICON_TAPPED -> DzAdEventType.ICON_TAPPED
    AdEvent.AdEventType.ICON_FALLBACK_IMAGE_CLOSED -> DzAdEventType.ICON_FALLBACK_IMAGE_CLOSED
    AdEvent.AdEventType.THIRD_QUARTILE -> DzAdEventType.THIRD_QUARTILE
    AdEvent.AdEventType.AD_PERIOD_STARTED -> DzAdEventType.AD_PERIOD_STARTED
    AdEvent.AdEventType.AD_PERIOD_ENDED -> DzAdEventType.AD_PERIOD_ENDED
    AdEvent.AdEventType.IMPRESSION -> DzAdEventType.IMPRESSION
}

fun DzAdapter.sendAdEvent(adEvent: AdEvent) {
    onAdEvent(adEvent.toDzAdEvent())
}

/**
 * Only the message and the error number are forwarded. The error type is not passed on.
 */
fun DzAdapter.sendAdError(adEvent: AdErrorEvent) {
    onAdError(adEvent.error.message, adEvent.error.errorCode.errorNumber)
}
