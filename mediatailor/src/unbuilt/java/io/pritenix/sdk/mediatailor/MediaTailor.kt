/*
 * Connects a MediaTailor session to a DzAdapter in both directions. setupAdSession stores the
 * session in MediaTailorHelper and registers an AdObserver that turns tracking and progress
 * callbacks into DzAdEvents, feeding Open Measurement first and ending the OM session at ad end.
 * It also registers a playback listener that pushes the content playhead and playback events back
 * into the session. The skip, click and remove functions forward to the same helper, so they take
 * effect only between setupAdSession and removeSession.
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

/**
 * Method which sets Mediatailor session in MediaTailorHelper which is an object class
 *
 * @param
 *      session: MediaTailor SDK session
 */
fun DzAdapter.setupAdSession(session: Session, adView: View, contentUrl: String) {
    // This must run before the other extension functions here, because the helper silently ignores
    // calls while its session is null.
    MediaTailorHelper.setMediaSession(session)
    // Listening for ad events from Mediatailor Session
    session.addAdObserver(object : AdObserver() {

        override fun onAdTrackingEvent(
            adData: AdData,
            adTrackingEvent: AdTrackingEvent
        ) {
            super.onAdTrackingEvent(adData, adTrackingEvent)
            onAdEvent(adTrackingEvent.toPritenixEvent(adData))
        }

        private fun AdTrackingEvent.toPritenixEvent(adData: AdData): DzAdEvent {
            // The ad's position and playhead are derived from the adapter's playhead, in whole
            // seconds, at the moment the event arrives.
            val dzAd = adData.toDzAd(this@setupAdSession.getPlayHeadSeconds())
            // OM handling runs before the DzAdEvent is built. An exception thrown here propagates,
            // so no Pritenix event is reported for that tracking event.
            try {
                // The ifAbsent lambda starts an OM session for this ad through initSession, with a
                // fixed vendor name and the view and URL given to setupAdSession.
                OMManager.handleAdEvent(
                    toOmEvent(adData, dzAd.position),
                    ifAbsent = {
                        OMManager.initSession(adData, adView, contentUrl, "datazoomio")
                    })
            } catch (ex: Exception) {
                throw ex
            }
            return DzAdEvent(toDzEventType(), dzAd)
        }

        override fun onAdProgress(adData: AdData, adElapsedTime: Double, playhead: Double) {
            super.onAdProgress(adData, adElapsedTime, playhead)
            // Progress reports reuse toDzAd, so each one carries a freshly computed ad playhead
            // and position.
            onAdEvent(
                DzAdEvent(
                    DzAdEventType.AD_PROGRESS,
                    adData.toDzAd(this@setupAdSession.getPlayHeadSeconds())
                )
            )
        }

        override fun onAdEnd(adData: AdData) {
            super.onAdEnd(adData)
            // Ending the OM session is tied to the ad end callback, not to the COMPLETE or SKIP
            // tracking events.
            OMManager.onSessionEnd()
        }

    })

    // Listening for Content Playback Event
    this.addPlaybackListener(object : AdapterCallbackListener() {
        override fun onPlaybackUpdate(playHead: Long, liveWindowStart: Double) {
            // The playhead arrives in milliseconds, and the helper converts it to seconds.
            MediaTailorHelper.updateProgress(playHead.toDouble(), liveWindowStart)
        }

        override fun onAdPlaybackEvents(event: DzPlaybackEvent) {
            MediaTailorHelper.sendAdPlaybackEvents(event.toAdEvents())
        }
    })
}

/**  Method to track ad skip button click action,
 * this method must be call when ad skip button clicked by user
 */
fun DzAdapter.trackAdSkip() {
    MediaTailorHelper.onAdSkip()
}

/** Method to track Ad Click through event , this method must be call when user
 * click on the Ad
 */
fun DzAdapter.trackAdClick() {
    MediaTailorHelper.onAdClickThrough()
}

/** Method to destroy media session */
fun DzAdapter.removeSession() {
    MediaTailorHelper.removeMediaSession()
}

/**
 * For example, an adapter playhead of 95 s and an ad start of 90 give (95 - 90) * 1000 = 5000 ms.
 * adPodIndex is availAdIndex plus one, so index 0 becomes 1, and a null availStart counts as 0,
 * which makes the ad PreRoll.
 */
private fun AdData.toDzAd(playHead: Long): DzAd {
    return DzAd(
        id = adId ?: "",
        // Ad playhead in milliseconds, relative to the ad start
        (playHead - start.toLong()) * 1000,
        duration = duration.toLong(),
        name = adTitle ?: "", system = adSystem ?: "",
        creativeId = creativeId ?: "",
        skipOffset = skipOffset.toLong(),
        metaDataList = listOf(), metadata = listOf(),
        extensionList = listOf(),
        clickThroughUrlList = videoClickThrough,
        position = adPosition(
            (availStart ?: 0).toLong(),
            (availDuration ?: 0).toLong(),
            playHead = playHead
        ),
        adPodIndex = (availAdIndex + 1),
        adPodCount = availAdCount
    )
}

/**
 * Exact equality decides PostRoll: availStart 30 and duration 15 give PostRoll only when playHead
 * is exactly 45, and MidRoll otherwise. availStart 0 is always PreRoll.
 */
private fun adPosition(availStart: Long, duration: Long, playHead: Long): DzAd.Position {
    return when {
        availStart == 0L -> DzAd.Position.PreRoll
        availStart + duration == playHead -> DzAd.Position.PostRoll
        else -> DzAd.Position.MidRoll
    }

}

private fun AdTrackingEvent.toDzEventType(): DzAdEventType {
    return when (this) {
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
}

private fun DzPlaybackEvent.toAdEvents(): PlaybackEvent {
    return when (this) {
        DzPlaybackEvent.PLAYING -> PlaybackEvent.START
        DzPlaybackEvent.RESUME -> PlaybackEvent.RESUME
        DzPlaybackEvent.PAUSE -> PlaybackEvent.PAUSE
        DzPlaybackEvent.END -> PlaybackEvent.END
    }
}

private fun DzAdapter.getPlayHeadSeconds(): Long {
    // The conversion to Long truncates, so 12999 ms becomes 12 s.
    return (this.getPlayHead().toDouble()/1000).toLong()
}
