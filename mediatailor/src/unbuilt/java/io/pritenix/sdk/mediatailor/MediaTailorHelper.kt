package io.pritenix.sdk.mediatailor

import com.amazon.mediatailorsdk.PlaybackEvent
import com.amazon.mediatailorsdk.Session

internal object MediaTailorHelper {

    private var session: Session? = null

    fun setMediaSession(session: Session) {
        this.session = session
    }

    fun removeMediaSession() {
        this.session = null
    }

    /**
     * A non-positive liveWindowStart selects the first branch. Both send the millisecond playhead in
     * seconds, e.g. 12500 becomes 12.5, the second with the live window start. Both branches do
     * nothing while no session is set.
     */
    fun updateProgress(playHead: Double, liveWindowStart: Double) {
        if (liveWindowStart <= 0) {
            session?.onPlayheadUpdate(playHead / 1000)
        } else {
            session?.onPlayheadUpdate(playHead / 1000, liveWindowStart)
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
