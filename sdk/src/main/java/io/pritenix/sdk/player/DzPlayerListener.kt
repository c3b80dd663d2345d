/*
 * Callback contract that a player drives. Four callbacks (loading, tracks, media requested, player
 * size) have empty defaults, so implementers may skip them, and every other member must be
 * implemented.
 */
package io.pritenix.sdk.player

interface DzPlayerListener {

    fun onVolumeChange(volume: Int, muted: Boolean)

    fun onPlaybackStateChange(state: DzPlayerState)

    fun onIsLoadingChanged(isLoading: Boolean) {
        // default empty
    }

    fun onTracksChanged(tracks: List<TrackInfo>) {
        // default empty
    }

    fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int)

    fun onPlaybackError(errorCode: Int, errorMessage: String?)

    fun onRepeatModeChanged(isLoop: Boolean)

    /**
     * The arguments come height first, then width; callers that need width first must swap them.
     */
    fun videoSizeChanged(height: Int, width: Int)

    fun onPlaybackParametersChanged(speed: Float)

    fun onMediaRequested() {
        // default empty
    }

    fun onTimelineChange(mediaChanged: Boolean)

    fun onPlayerSizeChange(height: Int, width: Int) {
        // default empty
    }

    fun onSeek(oldPosition: Long, newPosition: Long)

    val trackIndex: Int

}
