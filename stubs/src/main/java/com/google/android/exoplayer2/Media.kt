// Stand-in for ExoPlayer 2's media types (the player is a host program, not served by Maven
// Central): plain values with the members the SDK reads and an app sets.
package com.google.android.exoplayer2

import android.net.Uri

class MediaMetadata private constructor(val title: CharSequence?, val subtitle: CharSequence?) {
    class Builder {
        private var title: CharSequence? = null
        private var subtitle: CharSequence? = null
        fun setTitle(title: CharSequence?) = apply { this.title = title }
        fun setSubtitle(subtitle: CharSequence?) = apply { this.subtitle = subtitle }
        fun build() = MediaMetadata(title, subtitle)
    }
}

class MediaItem private constructor(
    val mediaId: String,
    val mediaMetadata: MediaMetadata,
    val localConfiguration: LocalConfiguration?
) {
    class LocalConfiguration(val uri: Uri, val mimeType: String?, val subtitleConfigurations: List<SubtitleConfiguration>)

    class SubtitleConfiguration(val uri: Uri, val language: String?)

    class Builder {
        private var mediaId = ""
        private var uri: Uri? = null
        private var mimeType: String? = null
        private var subtitles = listOf<SubtitleConfiguration>()
        private var metadata = MediaMetadata.Builder().build()
        fun setMediaId(mediaId: String) = apply { this.mediaId = mediaId }
        fun setUri(uri: String) = apply { this.uri = Uri.parse(uri) }
        fun setMimeType(mimeType: String?) = apply { this.mimeType = mimeType }
        fun setSubtitleConfigurations(subtitles: List<SubtitleConfiguration>) = apply { this.subtitles = subtitles }
        fun setMediaMetadata(metadata: MediaMetadata) = apply { this.metadata = metadata }
        fun build() = MediaItem(mediaId, metadata, uri?.let { LocalConfiguration(it, mimeType, subtitles) })
    }
}

/** A track format; bitrates are in bits per second. */
class Format(val bitrate: Int, val width: Int, val height: Int)

class Tracks(val groups: List<Group>) {
    class Group(private val formats: List<Format>) {
        val length: Int get() = formats.size
        fun getTrackFormat(trackIndex: Int): Format = formats[trackIndex]
    }
}

/** The stand-in's timeline holds one window at most: the loaded media. */
class Timeline(private val window: Window?) {
    class Window {
        var isLive = false
        var windowStartTimeMs = 0L
    }

    val isEmpty: Boolean get() = window == null

    /**
     * Ignores the index and copies the one window, throwing IllegalArgumentException when the
     * timeline is empty; ExoPlayer's own timeline fills in the window at the given index.
     */
    fun getWindow(windowIndex: Int, window: Window): Window {
        val source = requireNotNull(this.window) { "no window $windowIndex" }
        window.isLive = source.isLive
        window.windowStartTimeMs = source.windowStartTimeMs
        return window
    }
}

class PlaybackParameters(val speed: Float)

class PlaybackException(message: String?, cause: Throwable?, val errorCode: Int) : Exception(message, cause)
