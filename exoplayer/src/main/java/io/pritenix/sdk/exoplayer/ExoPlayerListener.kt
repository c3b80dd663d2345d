/*
 * Translates ExoPlayer Player.Listener callbacks into calls on a DzPlayerListener, converting
 * units and filtering events along the way. Each override first calls the default super
 * implementation, then forwards a reduced form: volume as a percentage with a mute flag, states
 * mapped through wrapperStateFrom, speed alone, bitrates in kbps, and sizes with height before
 * width. Some events are forwarded only conditionally: seeks among position discontinuities, and
 * non-empty track lists among track changes. ExoPlayerImpl.addListener creates and registers these
 * wrappers.
 */
package io.pritenix.sdk.exoplayer

import android.annotation.SuppressLint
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

@SuppressLint("UnsafeExperimentalUsageError")
class ExoPlayerListener(private val dzExoPlayerListener: DzPlayerListener) : Player.Listener {

    override fun onVolumeChanged(volume: Float) {
        super.onVolumeChanged(volume)
        with(dzExoPlayerListener) {
            // The percentage truncates, so 0.75 gives 75. Muted is true only for exactly zero, so
            // 0.001 gives a volume of 0 that is not reported as muted.
            onVolumeChange((volume * 100).toInt(), volume == 0F)
        }
    }

    override fun onPlaybackStateChanged(state: Int) {
        super.onPlaybackStateChanged(state)
        dzExoPlayerListener.onPlaybackStateChange(wrapperStateFrom(state))
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        super.onTimelineChanged(timeline, reason)
        // True only for source updates; playlist changes pass false.
        dzExoPlayerListener.onTimelineChange((reason == Player.TIMELINE_CHANGE_REASON_SOURCE_UPDATE))
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        super.onPlayWhenReadyChanged(playWhenReady, reason)
        dzExoPlayerListener.onPlayWhenReadyChanged(playWhenReady, reason)
    }

    override fun onTracksChanged(tracks: Tracks) {
        super.onTracksChanged(tracks)
        // Picks the group at the listener's trackIndex; an index past the end yields null, and
        // then nothing is sent.
        tracks.groups.getOrNull(dzExoPlayerListener.trackIndex)?.let { group ->
            val tracksToSend = mutableListOf<TrackInfo>()
            repeat(group.length) { index ->
                group.getTrackFormat(index).also {
                    // Formats without a positive bitrate are skipped. Others are converted by
                    // integer division, so 2,000,000 bps becomes 1953.
                    if (it.bitrate > 0) {
                        tracksToSend.add(TrackInfo(it.bitrate / 1024, it.height, it.width))
                    }
                }
            }
            // Prevents an empty list from being reported when no track in the group has a bitrate.
            if (tracksToSend.isNotEmpty()) {
                dzExoPlayerListener.onTracksChanged(tracksToSend)
            }
        }
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        super.onPlaybackParametersChanged(playbackParameters)
        dzExoPlayerListener.onPlaybackParametersChanged(playbackParameters.speed)
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {
        super.onIsLoadingChanged(isLoading)
        dzExoPlayerListener.onIsLoadingChanged(isLoading)
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        super.onMediaItemTransition(mediaItem, reason)
        // Every transition triggers a media request, whatever the reason, even when the new item
        // is null.
        dzExoPlayerListener.onMediaRequested()
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        super.onPositionDiscontinuity(oldPosition, newPosition, reason)
        // Only seeks are forwarded; any other discontinuity reason is dropped.
        if (reason == Player.DISCONTINUITY_REASON_SEEK) {
            dzExoPlayerListener.onSeek(
                oldPosition.positionMs,
                newPosition.positionMs
            )
        }
    }

    override fun onSurfaceSizeChanged(width: Int, height: Int) {
        super.onSurfaceSizeChanged(width, height)
        // Height is passed before width, the reverse of the callback's parameter order.
        dzExoPlayerListener.onPlayerSizeChange(height, width)
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        super.onVideoSizeChanged(videoSize)
        dzExoPlayerListener.videoSizeChanged(videoSize.height, videoSize.width)
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        super.onRepeatModeChanged(repeatMode)
        // Reduces the repeat mode to a flag: off gives false, while one and all give true.
        dzExoPlayerListener.onRepeatModeChanged(
            repeatMode == Player.REPEAT_MODE_ALL || repeatMode == Player.REPEAT_MODE_ONE
        )
    }

    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
        dzExoPlayerListener.onPlaybackError(error.errorCode, error.message)
    }
}
