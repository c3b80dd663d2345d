/*
 * Holds the current MediaTailor session in a process-wide singleton and forwards playhead,
 * playback, click and skip signals to it. Every forwarder does nothing while no session is set.
 */
package io.pritenix.sdk.mediatailor

import com.amazon.mediatailorsdk.PlaybackEvent
import com.amazon.mediatailorsdk.Session
import io.pritenix.sdk.utils.AdapterCallbackListener

internal object MediaTailorHelper {

    private var session: Session? = null

    /** The playback listener that the latest setupAdSession added to its adapter. */
    var playbackListener: AdapterCallbackListener? = null

    fun setMediaSession(session: Session) {
        MediaTailorHelper.session = session
    }

    fun removeMediaSession() {
        session = null
    }

    /**
     * Converts milliseconds to seconds, so 90500 becomes 90.5. The two-argument overload is used
     * only when a live playhead is present.
     */
    fun updateProgress(playHeadMs: Double, livePlayHeadMs: Double?) {
        if (livePlayHeadMs != null) {
            session?.onPlayheadUpdate(playHeadMs / 1000, livePlayHeadMs / 1000)
        } else {
            session?.onPlayheadUpdate(playHeadMs / 1000)
        }
    }

    fun sendAdPlaybackEvents(event: PlaybackEvent) {
        session?.onPlaybackEvent(event)
    }

    fun onAdClickThrough() {
        session?.onAdClickthrough()
    }

    fun onAdSkip() {
        session?.onAdSkip()
    }


}
