// Stand-in for the Bitmovin player's events (see Player.kt): the events the SDK subscribes to,
// with the data it reads.
package com.bitmovin.player.api.event

abstract class Event

fun interface EventListener<E : Event> {
    fun onEvent(event: E)
}

enum class PlayerErrorCode(val value: Int) { General(1000), SourceError(2001), DecoderError(3001) }

/** A position in seconds. */
class SeekPosition(val time: Double)

/**
 * Holds only bitrate and size here; Bitmovin's own VideoQuality also carries an id, a label, a
 * codec and a frame rate.
 */
class VideoQuality(val bitrate: Int, val width: Int, val height: Int)

class AudioQuality(val bitrate: Int)

sealed class PlayerEvent : Event() {
    class Error(val code: PlayerErrorCode, val message: String) : PlayerEvent()
    class Info(val message: String) : PlayerEvent()
    class Metadata(val type: String) : PlayerEvent()
    class Muted : PlayerEvent()
    class Paused(val time: Double) : PlayerEvent()
    class PlaybackFinished : PlayerEvent()
    class Playing(val time: Double) : PlayerEvent()
    class Ready : PlayerEvent()
    class VideoPlaybackQualityChanged(val oldVideoQuality: VideoQuality?, val newVideoQuality: VideoQuality?) : PlayerEvent()
    class VideoSizeChanged(val width: Int, val height: Int) : PlayerEvent()
    class Seek(val from: SeekPosition, val to: SeekPosition) : PlayerEvent()
    class StallStarted : PlayerEvent()
}

sealed class SourceEvent : Event() {
    class VideoQualityChanged(val oldVideoQuality: VideoQuality?, val newVideoQuality: VideoQuality?) : SourceEvent()
}
