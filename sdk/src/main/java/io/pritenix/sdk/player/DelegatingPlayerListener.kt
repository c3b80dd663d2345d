/*
 * Turns player callbacks into state-machine states, flux values and metadata, all sent through
 * nullable hooks on env; a missing hook is skipped. Each call checks isPlayingAd to choose between
 * Ad and Content states. When isSessionAlive returns false, REQUESTED and BUFFERING are sent
 * before PLAYING, so a new session always sees that order. playerState keeps the last content-side
 * playback state.
 */
package io.pritenix.sdk.player

import io.pritenix.sdk.data.memory.to
import io.pritenix.sdk.model.FluxData
import io.pritenix.sdk.model.MetaData
import io.pritenix.sdk.stateMachine.timeSync.model.State
import java.util.HashMap

class DelegatingPlayerListener(private var env: PlayerListenerEnv) : DzPlayerListener {

    /**
     * Updated only at the end of onPlaybackStateChange, and only when no ad is playing, because
     * the ad check returns early.
     */
    var playerState: DzPlayerState = DzPlayerState.Idle

    override fun onVolumeChange(volume: Int, muted: Boolean) {
        env.onVolumeChanged?.invoke(volume.toLong())
    }

    override fun onPlaybackStateChange(state: DzPlayerState) {
        // This runs before the ad check, so the flux state follows every change, ads included.
        env.setStateInFluxData?.invoke(state)
        if (env.isPlayingAd?.invoke() == true) return
        when (state) {
            DzPlayerState.Idle -> env.setState?.invoke(State.Content.IDLE, HashMap())
            DzPlayerState.Ready -> {
                // A missing playWhenReady hook counts as false, so Ready then maps to IDLE.
                if (env.playWhenReady?.invoke() == true) {
                    // Only an explicit false starts the catch-up; a missing hook skips it. For
                    // example, on a fresh session with playWhenReady true, the states sent are
                    // REQUESTED, BUFFERING and then PLAYING.
                    if (env.isSessionAlive?.invoke() == false) {
                        env.setState?.invoke(State.Content.REQUESTED, HashMap())
                        env.setState?.invoke(State.Content.BUFFERING, HashMap())
                    }
                    env.setState?.invoke(State.Content.PLAYING, HashMap())
                    env.updateMetadataWithMedia?.invoke()
                } else {
                    env.setState?.invoke(State.Content.IDLE, HashMap())
                }
            }
            DzPlayerState.Ended -> env.setState?.invoke(State.Content.COMPLETED, HashMap())
            DzPlayerState.Buffering -> env.setState?.invoke(State.Content.BUFFERING, HashMap())
        }
        playerState = state
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {
        super.onIsLoadingChanged(isLoading)
    }

    override fun onTracksChanged(tracks: List<TrackInfo>) {
        super.onTracksChanged(tracks)
    }

    /**
     * The reason argument is ignored. For example, with playWhenReady false during an ad, the
     * state sent is State.Ad.PAUSED.
     */
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        val state = if (playWhenReady) {
            if (env.isSessionAlive?.invoke() == false) {
                env.setState?.invoke(State.Content.REQUESTED, HashMap())
                env.setState?.invoke(State.Content.BUFFERING, HashMap())
            }
            if (env.isPlayingAd?.invoke() == true) {
                State.Ad.PLAYING
            } else {
                State.Content.PLAYING
            }
        } else {
            if (env.isPlayingAd?.invoke() == true) {
                State.Ad.PAUSED
            } else {
                State.Content.PAUSED
            }
        }
        env.setState?.invoke(state, HashMap())
        if (playWhenReady) {
            env.updateMetadataWithMedia?.invoke()
        }
        // The flux player state is the plain string "playing" or "paused", whichever the ad state
        // is.
        env.setFlux?.invoke(FluxData.Type.PLAYER_STATE to (if (playWhenReady) "playing" else "paused"))
    }

    override fun onPlaybackError(errorCode: Int, errorMessage: String?) {
        // The error code is always put in the metadata, but the message only when it is non-null.
        env.setState?.invoke(State.error(true), HashMap<String, Any>().apply {
            put(MetaData.Type.ERROR_CODE.value, errorCode)
            if (errorMessage != null) put(MetaData.Type.ERROR_MSG.value, errorMessage)
        })
    }

    override fun onRepeatModeChanged(isLoop: Boolean) {
        env.setMeta?.invoke(MetaData.Type.LOOP, isLoop)
    }

    override fun videoSizeChanged(height: Int, width: Int) {
        // With no bitrate hook, the bitrate sent is 0. The width and height arrive as (height,
        // width) and are passed on as (width, height).
        val bitrate = env.bitrate?.invoke()?.toInt() ?: 0
        env.onTrackChange?.invoke(width, height, bitrate)
    }

    override fun onPlayerSizeChange(height: Int, width: Int) {
        super.onPlayerSizeChange(height, width)
        // The dimensions are reordered here too, to width first.
        env.setPlayerDimensions?.invoke(width, height)
    }

    override fun onPlaybackParametersChanged(speed: Float) {
        env.setFlux?.invoke(FluxData.Type.PLAYBACK_RATE to speed)
        // The same speed is stored twice, as the current flux rate and as the default
        // playback-rate metadata.
        env.setMeta?.invoke(MetaData.Type.PLAYBACK_RATE_DEFAULT, speed)
    }

    override fun onMediaRequested() {
        super.onMediaRequested()
        env.updateMetadataWithMedia?.invoke()
        // REQUESTED is sent only when playWhenReady is true. BUFFERING and PLAYING follow only if
        // the player already reports that it is playing.
        if (env.playWhenReady?.invoke() == true) {
            env.setState?.invoke(State.Content.REQUESTED, HashMap())
            if (env.isPlaying?.invoke() == true) {
                env.setState?.invoke(State.Content.BUFFERING, HashMap())
                env.setState?.invoke(State.Content.PLAYING, HashMap())
            }
        }
    }

    override fun onTimelineChange(mediaChanged: Boolean) {
        if (mediaChanged) {
            // The live state is pushed only when the media changed and the supplier gives a
            // non-null value.
            val isLive = env.isLiveSupplier?.invoke()
            if (isLive != null) {
                env.setLiveState?.invoke(isLive)
            }
        }
    }

    override fun onSeek(oldPosition: Long, newPosition: Long) {
        val state = if (env.isPlayingAd?.invoke() == true) {
            State.Ad.SEEKING
        } else {
            State.Content.SEEKING
        }
        // The metadata holds the seek start and end positions exactly as the callback gave them.
        env.setState?.invoke(state, hashMapOf(
            MetaData.Type.SEEK_START_POINT.value to oldPosition,
            MetaData.Type.SEEK_END_POINT.value to newPosition
        ))
    }

    /**
     * This falls back to 0 when the env has no trackIndex hook.
     */
    override val trackIndex: Int
        get() = env.trackIndex?.invoke()?.toInt() ?: 0

    /**
     * This passes straight through to env.clear().
     */
    fun clear() {
        env.clear()
    }
}
