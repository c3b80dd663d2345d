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

    private var listener: ExoPlayerListener? = null

    override val playWhenReady: Boolean
        get() = exoPlayer.playWhenReady

    override val sdkVersion: String
        get() = "0.0.1"

    override fun addListener(listener: DzPlayerListener) {
        // Only the most recently added wrapper is stored, so remove() and onClear() detach just
        // that one from the player.
        ExoPlayerListener(listener).also {
            this.listener = it
            exoPlayer.addListener(it)
        }
    }

    override fun remove() {
        listener?.let {
            exoPlayer.removeListener(it)
        }
        listener = null
    }

    override fun getSpeed(): Float {
        // Falls back to normal speed 1.0 if reading playback parameters throws.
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

    override fun getCurrentPosition(): Long {
        return try {
            // Returns 0 if reading from the player throws.
            exoPlayer.currentPosition
        } catch (e: Exception) {
            0
        }
    }

    override fun getContentDuration(): Long {
        return try {
            exoPlayer.contentDuration
        } catch (e: Exception) {
            0
        }
    }

    // For live windows the position is offset by the window's start time.
    override fun getCurrentWindowStart(): Double {
        // Returns -1.0 if any player call throws, so failures stay distinct from a real position
        // of 0.
        return try {
            with(exoPlayer) {
                // An empty timeline has no window to query, so the plain position is used.
                if (currentTimeline.isEmpty) {
                    exoPlayer.currentPosition.toDouble()
                } else {
                    val timeline = Timeline.Window()
                    exoPlayer.currentTimeline.getWindow(exoPlayer.currentMediaItemIndex, timeline)
                    if (timeline.isLive) {
                        // Example: window start 1,000,000 ms plus position 5,000 ms gives
                        // 1,005,005,000? No: 1,005,000 ms.
                        currentPosition + timeline.windowStartTimeMs
                    } else {
                        currentPosition
                    }.toDouble()
                }
            }
        } catch (e: Exception) {
            -1.0
        }
    }

    override fun getDuration(): Long {
        return try {
            exoPlayer.duration
        } catch (e: Exception) {
            0
        }
    }

    override fun getTrackIndex(): Int = exoPlayer.currentMediaItemIndex

    /**
     * Player volume runs 0.0 to 1.0 and is scaled to a percentage, truncated: 0.257 gives 25.
     */
    override fun getVolume(): Int = (exoPlayer.volume * 100).toInt()

    override fun isMuted(): Boolean = exoPlayer.isDeviceMuted

    override fun getDefaultMuted(): Boolean = exoPlayer.isDeviceMuted

    override fun getName(): String = "Google ExoPlayer"

    override fun getCurrentMediaItem(): Media? {
        // Null when no item is current. Only the first subtitle configuration's language is kept.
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
    override fun getBitrate(): Int = exoPlayer.videoFormat?.bitrate.dividedBy(1024)

    override fun getAudioBitrate(): Int = exoPlayer.audioFormat?.bitrate.dividedBy(1024)

    override fun getBufferDuration(): Long = exoPlayer.totalBufferedDuration

    /**
     * Unlike remove(), this leaves the stored listener set.
     */
    fun onClear() {
        listener?.let {
            exoPlayer.removeListener(it)
        }
    }
}
