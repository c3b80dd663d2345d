/*
 * Connects a DzAdapter to a MediaTailor session in both directions. setupAdSession stores the
 * session in MediaTailorHelper and registers an ad observer. The observer turns tracking and
 * progress callbacks into DzAdEvents for onAdEvent, and can also forward them to Open Measurement.
 * It then registers an adapter playback listener that sends playhead updates and playback events
 * back to the session through the helper. trackAdSkip, trackAdClick and removeSession act on
 * whatever session the helper holds, so they have no effect until setupAdSession has run.
 */
package io.pritenix.sdk.mediatailor

import android.view.View
import com.amazon.mediatailorsdk.AdData
import com.amazon.mediatailorsdk.AdObserver
import com.amazon.mediatailorsdk.AdTrackingEvent
import com.amazon.mediatailorsdk.PlaybackEvent
import com.amazon.mediatailorsdk.Session
import io.pritenix.sdk.DzAdapter
import io.pritenix.sdk.ad.DzAd
import io.pritenix.sdk.ad.DzAdEvent
import io.pritenix.sdk.ad.DzAdEventType
import io.pritenix.sdk.openmeasurement.OMManager
import io.pritenix.sdk.utils.AdapterCallbackListener
import io.pritenix.sdk.utils.DzPlaybackEvent

fun DzAdapter.setupAdSession(
    session: Session,
    adView: View,
    contentUrl: String,
    enableOm: Boolean = false
) {
    MediaTailorHelper.setMediaSession(session)
    session.addAdObserver(object : AdObserver() {
        override fun onAdTrackingEvent(adData: AdData, adTrackingEvent: AdTrackingEvent) {
            super.onAdTrackingEvent(adData, adTrackingEvent)
            onAdEvent(toPritenixEvent(adTrackingEvent, adData))
        }

        private fun toPritenixEvent(
            adTrackingEvent: AdTrackingEvent,
            adData: AdData
        ): DzAdEvent {
            // The playhead is read from the adapter in whole seconds at the moment of the
            // callback.
            val ad = toDzAd(adData, getPlayHeadSeconds(this@setupAdSession))
            if (enableOm) {
                // Any exception from the Open Measurement path is caught, so the converted event
                // is still returned and delivered.
                try {
                    // The block passed here calls initSession with this ad, the ad view and the
                    // content URL.
                    OMManager.handleAdEvent(
                        adTrackingEvent.toOmEvent(adData, ad.position)
                    ) { OMManager.initSession(adData, adView, contentUrl, "Pritenix") }
                } catch (e: Exception) {
                }
            }
            return DzAdEvent(toDzEventType(adTrackingEvent), ad)
        }

        override fun onAdProgress(adData: AdData, adElapsedTime: Double, playhead: Double) {
            super.onAdProgress(adData, adElapsedTime, playhead)
            onAdEvent(
                DzAdEvent(
                    DzAdEventType.AD_PROGRESS,
                    toDzAd(adData, getPlayHeadSeconds(this@setupAdSession))
                )
            )
        }

        override fun onAdEnd(adData: AdData) {
            super.onAdEnd(adData)
            // This runs on every ad end, whether or not enableOm was set.
            OMManager.onSessionEnd()
        }
    })
    // The listener of an earlier session is removed, so each update is forwarded only once.
    MediaTailorHelper.playbackListener?.let { removePlaybackListener(it) }
    // also stores the new listener in the helper, so the next setupAdSession call can remove it.
    // Playhead values arrive in milliseconds and the helper converts them.
    addPlaybackListener(object : AdapterCallbackListener {
        override fun onPlaybackUpdate(playHeadMs: Long, livePlayHeadMs: Double?) {
            MediaTailorHelper.updateProgress(playHeadMs.toDouble(), livePlayHeadMs)
        }

        override fun onAdPlaybackEvents(event: DzPlaybackEvent) {
            MediaTailorHelper.sendAdPlaybackEvents(toAdEvents(event))
        }
    }.also { MediaTailorHelper.playbackListener = it })
}

fun DzAdapter.trackAdSkip() {
    MediaTailorHelper.onAdSkip()
}

fun DzAdapter.trackAdClick() {
    MediaTailorHelper.onAdClickThrough()
}

fun DzAdapter.removeSession() {
    MediaTailorHelper.removeMediaSession()
}

/**
 * Null text fields become empty strings and the wrapper lists are empty. Duration is multiplied by
 * 1000, so 15.5 becomes 15500. availAdIndex is made one-based. progress is (playHead - truncated
 * start) * 1000, so playHead 12 and start 10.4 give 2000.
 */
private fun toDzAd(adData: AdData, playHead: Long): DzAd {
    return with(adData) {
        DzAd(
            id = adId ?: "",
            duration = (duration * 1000).toLong(),
            advertiserName = adTitle ?: "",
            adSystem = adSystem ?: "",
            creativeId = creativeId ?: "",
            skipTimeOffset = skipOffset.toLong(),
            wrapperIds = listOf(),
            wrapperCreativeId = listOf(),
            wrapperAdSystem = listOf(),
            adClickUrl = videoClickThrough,
            position = adPosition(availStart?.toLong() ?: 0L, availDuration?.toLong() ?: 0L, playHead),
            adPosition = availAdIndex + 1,
            progress = (playHead - start.toLong()) * 1000,
            totalAds = availAdCount
        )
    }
}

// An avail at the very start is a pre-roll, one ending at the current playhead a post-roll.
private fun adPosition(availStart: Long, duration: Long, playHead: Long) = when {
    // This is checked first, so an avail starting at 0 is PreRoll even if it also ends at the
    // playhead. A null availStart arrives as 0 and lands here too. For example, start 30, duration
    // 15 and playhead 45 give PostRoll.
    availStart == 0L -> DzAd.Position.PreRoll
    availStart + duration == playHead -> DzAd.Position.PostRoll
    else -> DzAd.Position.MidRoll
}

private fun toDzEventType(event: AdTrackingEvent) = when (event) {
    AdTrackingEvent.LOADED -> DzAdEventType.LOADED
    AdTrackingEvent.CLICK_THROUGH -> DzAdEventType.CLICKED
    AdTrackingEvent.START -> DzAdEventType.STARTED
    AdTrackingEvent.FIRST_QUARTILE -> DzAdEventType.FIRST_QUARTILE
    AdTrackingEvent.MID_POINT -> DzAdEventType.MIDPOINT
    AdTrackingEvent.THIRD_QUARTILE -> DzAdEventType.THIRD_QUARTILE
    AdTrackingEvent.COMPLETE -> DzAdEventType.COMPLETED
    AdTrackingEvent.SKIP -> DzAdEventType.SKIPPED
    AdTrackingEvent.PAUSE -> DzAdEventType.PAUSED
    AdTrackingEvent.RESUME -> DzAdEventType.RESUMED
    AdTrackingEvent.IMPRESSION -> DzAdEventType.IMPRESSION
    AdTrackingEvent.MUTE -> DzAdEventType.MUTED
    AdTrackingEvent.UNMUTE -> DzAdEventType.UNMUTED
    AdTrackingEvent.FULLSCREEN -> DzAdEventType.FULLSCREEN
    AdTrackingEvent.EXIT_FULLSCREEN -> DzAdEventType.EXIT_FULLSCREEN
}

private fun toAdEvents(event: DzPlaybackEvent) = when (event) {
    // Adapter PLAYING is reported to the session as START.
    DzPlaybackEvent.PLAYING -> PlaybackEvent.START
    DzPlaybackEvent.RESUME -> PlaybackEvent.RESUME
    DzPlaybackEvent.PAUSE -> PlaybackEvent.PAUSE
    DzPlaybackEvent.END -> PlaybackEvent.END
}

/**
 * Divides the adapter playhead by 1000 and truncates it, so 12999 gives 12.
 */
private fun getPlayHeadSeconds(adapter: DzAdapter) = (adapter.playHead.toDouble() / 1000).toLong()
