// Stand-in for ExoPlayer 2 (a host program, not served by Maven Central): a plain player on the
// main looper with no real media. An app drives it with ExoPlayer's own methods (setMediaItem,
// prepare, play, pause, seekTo, volume, setPlaybackSpeed, repeatMode, stop); what the media would
// do is set or triggered through the members marked "stand-in". The position advances with
// SystemClock while it plays, and playback ends at the media's duration.
package com.google.android.exoplayer2

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.android.exoplayer2.video.VideoSize

interface Player {
    interface Listener {
        fun onTimelineChanged(timeline: Timeline, reason: Int) {}
        fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {}
        fun onTracksChanged(tracks: Tracks) {}
        fun onIsLoadingChanged(isLoading: Boolean) {}
        fun onPlaybackStateChanged(playbackState: Int) {}
        fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {}
        fun onRepeatModeChanged(repeatMode: Int) {}
        fun onPlayerError(error: PlaybackException) {}
        fun onPositionDiscontinuity(oldPosition: PositionInfo, newPosition: PositionInfo, reason: Int) {}
        fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}
        fun onVolumeChanged(volume: Float) {}
        fun onVideoSizeChanged(videoSize: VideoSize) {}
        fun onSurfaceSizeChanged(width: Int, height: Int) {}
    }

    class PositionInfo(val positionMs: Long)

    companion object {
        const val STATE_IDLE = 1
        const val STATE_BUFFERING = 2
        const val STATE_READY = 3
        const val STATE_ENDED = 4
        const val REPEAT_MODE_OFF = 0
        const val REPEAT_MODE_ONE = 1
        const val REPEAT_MODE_ALL = 2
        const val DISCONTINUITY_REASON_SEEK = 1
        const val TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED = 0
        const val TIMELINE_CHANGE_REASON_SOURCE_UPDATE = 1
        const val PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST = 1
        const val MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED = 3
    }
}

class ExoPlayer private constructor() : Player {

    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        fun build() = ExoPlayer()
    }

    private val listeners = mutableListOf<Player.Listener>()
    private val handler = Handler(Looper.getMainLooper())
    private val end = Runnable { finish() }
    private var state = Player.STATE_IDLE
    private var positionMs = 0L
    private var playingSince = 0L

    /** Stand-in: the loaded media's length, whether it is live, and the live window's start. */
    var mediaDurationMs = 60_000L
    var mediaIsLive = false
    var liveWindowStartMs = 0L

    var videoFormat: Format? = null
        private set
    var audioFormat: Format? = null
        private set
    var currentMediaItem: MediaItem? = null
        private set
    var currentTimeline = Timeline(null)
        private set
    val currentMediaItemIndex = 0
    var playWhenReady = false
        private set
    var playbackParameters = PlaybackParameters(1f)
        private set
    val isDeviceMuted = false

    var volume = 1f
        set(value) {
            field = value
            listeners.toList().forEach { it.onVolumeChanged(value) }
        }

    var repeatMode = Player.REPEAT_MODE_OFF
        set(value) {
            field = value
            listeners.toList().forEach { it.onRepeatModeChanged(value) }
        }

    val isPlaying: Boolean get() = playWhenReady && state == Player.STATE_READY
    val isCurrentMediaItemLive: Boolean get() = !currentTimeline.isEmpty && mediaIsLive
    val duration: Long get() = if (currentTimeline.isEmpty || mediaIsLive) TIME_UNSET else mediaDurationMs
    val contentDuration: Long get() = duration
    val totalBufferedDuration: Long get() = if (state == Player.STATE_READY) minOf(10_000L, remainingMs()) else 0L

    val currentPosition: Long
        get() {
            val played = if (isPlaying) ((SystemClock.elapsedRealtime() - playingSince) * playbackParameters.speed).toLong() else 0L
            return if (mediaIsLive) positionMs + played else minOf(positionMs + played, mediaDurationMs)
        }

    fun addListener(listener: Player.Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Player.Listener) {
        listeners.remove(listener)
    }

    fun setMediaItem(mediaItem: MediaItem) {
        currentMediaItem = mediaItem
        positionMs = 0L
        notify { it.onTimelineChanged(currentTimeline, Player.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED) }
        notify { it.onMediaItemTransition(mediaItem, Player.MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED) }
    }

    /** Buffers, then the media is ready at once with the video and audio formats given here. */
    fun prepare(video: Format = Format(2_048_000, 1280, 720), audio: Format = Format(131_072, 0, 0)) {
        setState(Player.STATE_BUFFERING)
        notify { it.onIsLoadingChanged(true) }
        currentTimeline = Timeline(Timeline.Window().apply {
            isLive = mediaIsLive
            windowStartTimeMs = liveWindowStartMs
        })
        notify { it.onTimelineChanged(currentTimeline, Player.TIMELINE_CHANGE_REASON_SOURCE_UPDATE) }
        videoFormat = video
        audioFormat = audio
        notify { it.onTracksChanged(Tracks(listOf(Tracks.Group(listOf(video)), Tracks.Group(listOf(audio))))) }
        notify { it.onVideoSizeChanged(VideoSize(video.width, video.height)) }
        notify { it.onIsLoadingChanged(false) }
        setState(Player.STATE_READY)
    }

    fun play() = setPlayWhenReady(true)

    fun pause() = setPlayWhenReady(false)

    fun setPlayWhenReady(playWhenReady: Boolean) {
        if (this.playWhenReady == playWhenReady) return
        hold {
            this.playWhenReady = playWhenReady
        }
        notify { it.onPlayWhenReadyChanged(playWhenReady, Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST) }
    }

    fun seekTo(positionMs: Long) {
        val old = currentPosition
        hold { this.positionMs = positionMs }
        notify { it.onPositionDiscontinuity(Player.PositionInfo(old), Player.PositionInfo(positionMs), Player.DISCONTINUITY_REASON_SEEK) }
        if (state == Player.STATE_READY || state == Player.STATE_ENDED) {
            setState(Player.STATE_BUFFERING)
            setState(Player.STATE_READY)
        }
    }

    fun setPlaybackSpeed(speed: Float) {
        hold { playbackParameters = PlaybackParameters(speed) }
        notify { it.onPlaybackParametersChanged(playbackParameters) }
    }

    fun stop() {
        notify { it.onIsLoadingChanged(false) }
        setState(Player.STATE_IDLE)
    }

    /** Stand-in: the media stalls for want of data, until [finishBuffering]. */
    fun startBuffering() = setState(Player.STATE_BUFFERING)

    fun finishBuffering() = setState(Player.STATE_READY)

    /** Stand-in: the stream switches to another video rendition. */
    fun switchVideoFormat(format: Format) {
        videoFormat = format
        notify { it.onVideoSizeChanged(VideoSize(format.width, format.height)) }
    }

    /** Stand-in: the surface the video is drawn on changes size. */
    fun resizeSurface(width: Int, height: Int) = notify { it.onSurfaceSizeChanged(width, height) }

    /** Stand-in: playback fails, as ExoPlayer does on a source or decoder error. */
    fun fail(error: PlaybackException) {
        notify { it.onPlayerError(error) }
        setState(Player.STATE_IDLE)
    }

    private fun finish() = setState(Player.STATE_ENDED)

    private fun setState(newState: Int) {
        if (state == newState) return
        hold { state = newState }
        notify { it.onPlaybackStateChanged(newState) }
    }

    /** Folds the time played so far into the position around a change, then schedules the end. */
    private fun hold(change: () -> Unit) {
        positionMs = currentPosition
        change()
        playingSince = SystemClock.elapsedRealtime()
        handler.removeCallbacks(end)
        if (isPlaying && !mediaIsLive) {
            handler.postDelayed(end, (remainingMs() / playbackParameters.speed).toLong())
        }
    }

    private fun remainingMs() = maxOf(0L, mediaDurationMs - currentPosition)

    private fun notify(call: (Player.Listener) -> Unit) = listeners.toList().forEach(call)

    companion object {
        const val TIME_UNSET = Long.MIN_VALUE + 1
    }
}
