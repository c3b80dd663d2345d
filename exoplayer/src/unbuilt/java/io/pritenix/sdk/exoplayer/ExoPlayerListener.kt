/*
 * Forwards ExoPlayer events to a DzPlayerListener, converting values on the way. Every override
 * first calls the default Player.Listener method, then passes converted data on. Volume becomes a
 * 0 to 100 integer plus a muted flag, playback state goes through wrapperStateFrom, bitrates are
 * divided by 1024, and repeat mode becomes a boolean. Two events are filtered. Track changes are
 * sent only when the group at the listener's track index has tracks with a positive bitrate, and
 * position jumps only when caused by a seek.
 */
package io.pritenix.sdk.exoplayer

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.video.VideoSize
import io.pritenix.sdk.player.DzPlayerListener
import io.pritenix.sdk.player.TrackInfo
import io.pritenix.sdk.player.wrapperStateFrom

/**
 * Holds one target listener for its whole lifetime; ExoPlayerImpl.addListener creates it.
 */
class ExoPlayerListener internal constructor(
    private val playerListener: DzPlayerListener
) : Player.Listener {

    override fun onVolumeChanged(volume: Float) {
        super.onVolumeChanged(volume)
        // A volume of 0.35 gives 35; the muted flag is true only for exactly 0.0.
        playerListener.onVolumeChange((volume * 100).toInt(), (volume == 0.0f))
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        playerListener.onPlaybackStateChange(wrapperStateFrom(playbackState))
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        super.onTimelineChanged(timeline, reason)
        // True only when the source updated the timeline; a playlist change sends false.
        playerListener.onTimelineChange((reason == Player.TIMELINE_CHANGE_REASON_SOURCE_UPDATE))
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        super.onPlayWhenReadyChanged(playWhenReady, reason)
        playerListener.onPlayWhenReadyChanged(playWhenReady, reason)
    }

    override fun onTracksChanged(tracks: Tracks) {
        super.onTracksChanged(tracks)
        // The group is picked by the index the listener reports; getOrNull yields null for an
        // index outside the groups, and then nothing is sent.
        val trackGroups = tracks.groups.getOrNull(playerListener.getTrackIndex())
        if (trackGroups != null) {
            val tracksToSend = ArrayList<TrackInfo>()
            for (i in 0 until trackGroups.length) {
                val metricsPerRep = trackGroups.getTrackFormat(i)
                val bitrate = metricsPerRep.bitrate
                // Formats whose bitrate is not positive, including unset ones, are skipped;
                // bitrate 2,048,000 becomes 2000, with height passed before width.
                if (bitrate > 0) {
                    tracksToSend.add(
                        TrackInfo(
                            metricsPerRep.bitrate / 1024,
                            metricsPerRep.height,
                            metricsPerRep.width
                        )
                    )
                }
            }
            // An empty list is never sent.
            if (tracksToSend.isNotEmpty()) {
                playerListener.onTracksChanged(tracksToSend)
            }
        }
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        super.onPlaybackParametersChanged(playbackParameters)
        playerListener.onPlaybackParametersChanged(playbackParameters.speed)
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {
        super.onIsLoadingChanged(isLoading)
        playerListener.onIsLoadingChanged(isLoading)
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        super.onMediaItemTransition(mediaItem, reason)
        // Every item transition, whatever its reason, is reported as a media request without the
        // item itself.
        playerListener.onMediaRequested()
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        super.onPositionDiscontinuity(oldPosition, newPosition, reason)
        // Auto transitions and other discontinuity reasons are ignored.
        if (reason == Player.DISCONTINUITY_REASON_SEEK) {
            playerListener.onSeek(oldPosition.positionMs, newPosition.positionMs)
        }
    }

    override fun onSurfaceSizeChanged(width: Int, height: Int) {
        super.onSurfaceSizeChanged(width, height)
        // Height is passed before width, the reverse of the order ExoPlayer supplies.
        playerListener.onPlayerSizeChange(height, width)
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        super.onVideoSizeChanged(videoSize)
        playerListener.videoSizeChanged(videoSize.height, videoSize.width)
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        super.onRepeatModeChanged(repeatMode)
        // REPEAT_MODE_ONE and REPEAT_MODE_ALL both map to true; REPEAT_MODE_OFF maps to false.
        playerListener.onRepeatModeChanged(
            (
                repeatMode == Player.REPEAT_MODE_ONE ||
                    repeatMode == Player.REPEAT_MODE_ALL
                )
        )
    }

    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
        // The exception message can be null and is passed on as is, alongside ExoPlayer's integer
        // error code.
        playerListener.onPlaybackError(error.errorCode, error.message)
    }
}
