/*
 * Adapts an ExoPlayer to the DzPlayer interface, reading each value from the player when it is
 * asked for rather than caching it. Events flow the other way: addListener wraps a
 * DzPlayerListener in an ExoPlayerListener, registers it with the player and keeps it so that
 * remove or onClear can unregister it. Several getters catch exceptions from the player and return
 * a fallback instead of throwing: 1 for speed, 0 for positions and durations, and -1.0 for the
 * window start.
 */
package io.pritenix.sdk.exoplayer

import android.annotation.SuppressLint
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Timeline
import io.pritenix.sdk.model.Media
import io.pritenix.sdk.player.DzPlayer
import io.pritenix.sdk.player.DzPlayerListener
import io.pritenix.sdk.utils.dividedBy

@SuppressLint("UnsafeExperimentalUsageError")
class ExoPlayerImpl(private val exoPlayer: ExoPlayer) : DzPlayer {

    /**
     * The wrapper last registered by addListener; only remove sets it back to null.
     */
    private var listener: ExoPlayerListener? = null

    override val playWhenReady: Boolean
        get() = exoPlayer.playWhenReady

    override val sdkVersion: String
        get() = "0.0.1"

    /**
     * Hex form of the player's hash code, so a hashCode of 255 gives "ff" and two wrappers around
     * the same ExoPlayer report the same id.
     */
    override val playerId: String
        get() = Integer.toHexString(exoPlayer.hashCode())

    override fun addListener(listener: DzPlayerListener) {
        // Each call registers a fresh wrapper and keeps a reference only to the newest one.
        ExoPlayerListener(listener).also {
            this.listener = it
            exoPlayer.addListener(it)
        }
    }

    fun remove() {
        listener?.let {
            exoPlayer.removeListener(it)
        }
        // Cleared after unregistering, so a second call finds nothing and does nothing.
        listener = null
    }

    override val speed: Float get() {
        // If reading the parameters throws, normal speed 1 is reported.
        return try {
            exoPlayer.playbackParameters.speed
        } catch (e: Exception) {
            1F
        }
    }

    override val isPlaying: Boolean
        get() = exoPlayer.isPlaying

    override val isLive: Boolean
        get() = exoPlayer.isCurrentMediaItemLive

    override val currentPosition: Long get() {
        return try {
            exoPlayer.currentPosition
        } catch (e: Exception) {
            0
        }
    }

    override val contentDuration: Long get() {
        return try {
            exoPlayer.contentDuration
        } catch (e: Exception) {
            0
        }
    }

    // For live windows the position is offset by the window's start time.
    override val currentWindowStart: Double get() {
        // A failed read yields -1.0, which differs from the 0 fallback used by the other getters.
        return try {
            with(exoPlayer) {
                // An empty timeline has no window to query, so the raw position is returned.
                if (currentTimeline.isEmpty) {
                    exoPlayer.currentPosition.toDouble()
                } else {
                    // getWindow fills this object in place for the current item index.
                    val window = Timeline.Window()
                    exoPlayer.currentTimeline.getWindow(exoPlayer.currentMediaItemIndex, window)
                    if (window.isLive) {
                        // Example: window start 1,000,000 ms plus position 5,000 ms gives
                        // 1,005,000 ms.
                        currentPosition + window.windowStartTimeMs
                    } else {
                        currentPosition
                    }.toDouble()
                }
            }
        } catch (e: Exception) {
            -1.0
        }
    }

    override val duration: Long get() {
        return try {
            exoPlayer.duration
        } catch (e: Exception) {
            0
        }
    }

    override val trackIndex: Int get() = exoPlayer.currentMediaItemIndex

    /**
     * Scales the player's 0..1 volume to a percentage and truncates, so 0.505 gives 50.
     */
    override val volume: Int get() = (exoPlayer.volume * 100).toInt()

    override val isMuted: Boolean get() = exoPlayer.isDeviceMuted

    /**
     * Reads the same device mute flag as isMuted.
     */
    override val defaultMuted: Boolean get() = exoPlayer.isDeviceMuted

    override val name: String get() = "Google ExoPlayer"

    override val currentMediaItem: Media? get() {
        // Null when no item is current. Fields missing from the metadata or the local
        // configuration become null, and only the first subtitle configuration supplies the
        // language.
        return exoPlayer.currentMediaItem?.let { item ->
            Media(
                item.mediaMetadata.title?.toString(),
                item.mediaMetadata.subtitle?.toString(),
                item.localConfiguration?.uri?.toString(),
                item.localConfiguration?.subtitleConfigurations?.firstOrNull()?.language,
                item.localConfiguration?.mimeType,
                item.mediaId
            )
        }
    }

    // Bitrates are reported in kbps.
    override val bitrate: Int get() = exoPlayer.videoFormat?.bitrate.dividedBy(1024)

    override val audioBitrate: Int get() = exoPlayer.audioFormat?.bitrate.dividedBy(1024)

    override val bufferDuration: Long get() = exoPlayer.totalBufferedDuration

    /**
     * Unregisters the stored wrapper like remove does, but keeps the field set.
     */
    override fun onClear() {
        listener?.let {
            exoPlayer.removeListener(it)
        }
    }
}
