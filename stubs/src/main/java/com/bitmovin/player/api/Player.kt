// Stand-in for the Bitmovin player (a host program, not served by Maven Central): a plain player on
// the main looper with no real media. An app drives it with the player's own methods (load, play,
// pause, seek, mute, unmute, volume, playbackSpeed, unload); what media would do is set or triggered
// through the members marked "stand-in". Times are in seconds; the position advances with
// SystemClock while it plays, and playback finishes at the media's duration.
package com.bitmovin.player.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.bitmovin.player.api.buffer.BufferLevel
import com.bitmovin.player.api.buffer.BufferType
import com.bitmovin.player.api.event.AudioQuality
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.EventListener
import com.bitmovin.player.api.event.PlayerErrorCode
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SeekPosition
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.event.VideoQuality
import com.bitmovin.player.api.media.MediaType
import com.bitmovin.player.api.source.Source
import com.bitmovin.player.api.source.SourceConfig

class PlaybackConfig(val isAutoplayEnabled: Boolean = false)

class PlayerConfig(val playbackConfig: PlaybackConfig = PlaybackConfig())

class Player private constructor(val config: PlayerConfig) {

    companion object {
        fun create(@Suppress("UNUSED_PARAMETER") context: Context, playerConfig: PlayerConfig = PlayerConfig()) = Player(playerConfig)
    }

    class Buffer internal constructor(private val player: Player) {
        fun getLevel(type: BufferType, media: MediaType): BufferLevel =
            BufferLevel(if (type == BufferType.ForwardDuration && player.isPlaying) minOf(10.0, player.remaining()) else 0.0)
    }

    private val listeners = mutableListOf<Pair<Class<*>, EventListener<*>>>()
    private val handler = Handler(Looper.getMainLooper())
    private val end = Runnable { finish() }
    private var position = 0.0
    private var since = 0L
    private var playing = false
    private var stalled = false

    /** Stand-in: the loaded media's length in seconds and whether it is live. */
    var mediaDuration = 60.0
    var mediaIsLive = false

    var source: Source? = null
        private set
    var playbackVideoData: VideoQuality? = null
        private set
    var playbackAudioData: AudioQuality? = null
        private set
    var isMuted = false
        private set
    var volume = 100
    val buffer = Buffer(this)

    var playbackSpeed = 1f
        set(value) = hold { field = value }

    val isPlaying: Boolean get() = playing && !stalled
    val isLive: Boolean get() = source != null && mediaIsLive
    val duration: Double get() = if (source == null) 0.0 else if (mediaIsLive) Double.POSITIVE_INFINITY else mediaDuration

    val currentTime: Double
        get() {
            val played = if (isPlaying) (SystemClock.elapsedRealtime() - since) / 1000.0 * playbackSpeed else 0.0
            return if (mediaIsLive) position + played else minOf(position + played, mediaDuration)
        }

    fun <E : Event> on(eventClass: Class<E>, eventListener: EventListener<E>) {
        listeners.add(eventClass to eventListener)
    }

    /** Loads the source with the video and audio quality given here; it is ready at once. */
    fun load(sourceConfig: SourceConfig, video: VideoQuality = VideoQuality(2_000_000, 1280, 720), audio: AudioQuality = AudioQuality(128_000)) {
        source = Source(sourceConfig)
        position = 0.0
        playbackVideoData = video
        playbackAudioData = audio
        emit(PlayerEvent.Info("Source loaded: ${sourceConfig.url}"))
        emit(PlayerEvent.VideoSizeChanged(video.width, video.height))
        emit(PlayerEvent.Ready())
        if (config.playbackConfig.isAutoplayEnabled) play()
    }

    fun unload() {
        hold { playing = false }
        source = null
    }

    fun play() {
        if (playing) return
        hold { playing = true }
        emit(PlayerEvent.Playing(currentTime))
    }

    fun pause() {
        if (!playing) return
        hold { playing = false }
        emit(PlayerEvent.Paused(currentTime))
    }

    fun seek(time: Double) {
        val from = currentTime
        hold { position = time }
        emit(PlayerEvent.Seek(SeekPosition(from), SeekPosition(time)))
    }

    fun mute() {
        isMuted = true
        emit(PlayerEvent.Muted())
    }

    fun unmute() {
        isMuted = false
    }

    /** Stand-in: the media stalls for want of data, until [endStall]. */
    fun stall() {
        hold { stalled = true }
        emit(PlayerEvent.StallStarted())
    }

    fun endStall() = hold { stalled = false }

    /** Stand-in: the stream switches to another video quality. */
    fun switchVideoQuality(quality: VideoQuality) {
        val old = playbackVideoData
        playbackVideoData = quality
        emit(SourceEvent.VideoQualityChanged(old, quality))
        emit(PlayerEvent.VideoPlaybackQualityChanged(old, quality))
        if (old?.width != quality.width || old.height != quality.height) {
            emit(PlayerEvent.VideoSizeChanged(quality.width, quality.height))
        }
    }

    /** Stand-in: the stream carries timed metadata of the given type. */
    fun receiveMetadata(type: String) = emit(PlayerEvent.Metadata(type))

    /** Stand-in: playback fails. */
    fun fail(code: PlayerErrorCode, message: String) {
        hold { playing = false }
        emit(PlayerEvent.Error(code, message))
    }

    private fun finish() {
        hold { playing = false }
        emit(PlayerEvent.PlaybackFinished())
    }

    private fun remaining() = maxOf(0.0, mediaDuration - currentTime)

    /** Folds the time played so far into the position around a change, then schedules the end. */
    private fun hold(change: () -> Unit) {
        position = currentTime
        change()
        since = SystemClock.elapsedRealtime()
        handler.removeCallbacks(end)
        if (isPlaying && !mediaIsLive) handler.postDelayed(end, (remaining() * 1000 / playbackSpeed).toLong())
    }

    @Suppress("UNCHECKED_CAST")
    private fun emit(event: Event) = listeners.toList()
        .filter { (type, _) -> type.isInstance(event) }
        .forEach { (_, listener) -> (listener as EventListener<Event>).onEvent(event) }
}
