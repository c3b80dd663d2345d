/*
 * Adapts an ExoPlayer instance to the DzPlayer interface by answering each query from the wrapped
 * player. Several numeric reads fall back to a fixed value when the read throws. Events flow the
 * other way: addListener wraps the caller's DzPlayerListener in an ExoPlayerListener, registers it
 * on the player and keeps it in one field. remove and onClear later use that field to unregister
 * it. A second addListener overwrites the field without removing the earlier wrapper from the
 * player.
 */
package io.pritenix.sdk.exoplayer

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Timeline
import io.pritenix.sdk.model.Media
import io.pritenix.sdk.player.DzPlayer
import io.pritenix.sdk.player.DzPlayerListener
import io.pritenix.sdk.utils.dividedBy

class ExoPlayerImpl internal constructor(private val exoPlayer: ExoPlayer) :
    DzPlayer {
    /**
     * The single wrapper currently known to this adapter; null before addListener and after
     * remove.
     */
    private var listener: ExoPlayerListener? = null

    override fun addListener(listener: DzPlayerListener) {
        ExoPlayerListener(listener).apply {
            this@ExoPlayerImpl.listener = this
            exoPlayer.addListener(this)
        }
    }

    /**
     * Unregisters the stored wrapper, if any, then clears the field so a repeated remove does
     * nothing.
     */
    override fun remove() {
        listener?.let {
            exoPlayer.removeListener(it)
        }
        listener = null
    }

    /**
     * Unregisters the stored wrapper but keeps the reference, so a later remove calls
     * removeListener with the same object again.
     */
    fun onClear() {
        listener?.let {
            exoPlayer.removeListener(it)
        }
    }

    override fun getPlayWhenReady(): Boolean {
        return exoPlayer.playWhenReady
    }

    /**
     * Falls back to normal speed 1.0 if reading the playback parameters throws.
     */
    override fun getSpeed(): Float {
        return try {
            exoPlayer.playbackParameters.speed
        } catch (e: Exception) {
            1.0f
        }
    }

    override fun isPlaying(): Boolean {
        return exoPlayer.isPlaying
    }

    override fun isLive(): Boolean {
        return exoPlayer.isCurrentMediaItemLive
    }

    /**
     * Reports 0 if the read throws, as do getContentDuration and getDuration.
     */
    override fun getCurrentPosition(): Long {
        return try {
            exoPlayer.currentPosition
        } catch (e: Exception) {
            0L
        }
    }

    override fun getContentDuration(): Long {
        return try {
            exoPlayer.contentDuration
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * Gives milliseconds: the plain current position for an empty timeline or a non-live window.
     * For a live window it adds the window start, so position 5000 with windowStartTimeMs 1000
     * gives 6000.0. Any exception yields -1.0.
     */
    override fun getCurrentWindowStart(): Double {
        return try {
            val timeline = exoPlayer.currentTimeline
            if (timeline.isEmpty) {
                exoPlayer.currentPosition.toDouble()
            } else {
                // A fresh Window is filled in place by getWindow for the current item index.
                val window = Timeline.Window()
                exoPlayer.getCurrentTimeline()
                    .getWindow(exoPlayer.currentMediaItemIndex, window)
                // Live windows report position relative to the window start
                if (window.isLive) {
                    (exoPlayer.currentPosition + window.windowStartTimeMs).toDouble()
                } else {
                    exoPlayer.currentPosition.toDouble()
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
            0L
        }
    }

    override fun getTrackIndex(): Int {
        return exoPlayer.currentMediaItemIndex
    }

    override fun getSdkVersion(): String {
        return "0.0.4"
    }

    /**
     * The nullable video bitrate goes to dividedBy with 1024, the same divisor ExoPlayerListener
     * applies to track bitrates.
     */
    override fun getBitrate(): Int {
        return exoPlayer.videoFormat?.bitrate.dividedBy(1024)
    }

    override fun getVolume(): Int {
        // ExoPlayer volume runs from 0 to 1 and is given as a percent, as the listener sends it.
        return (exoPlayer.volume * 100).toInt()
    }

    /**
     * Reads the device mute state, not whether player volume is zero, so it can differ from the
     * muted flag sent by onVolumeChanged.
     */
    override fun isMuted(): Boolean {
        return exoPlayer.isDeviceMuted
    }

    override fun getDefaultMuted(): Boolean {
        return false
    }

    override fun getAudioBitrate(): Int {
        return exoPlayer.audioFormat?.bitrate.dividedBy(1024)
    }

    override fun getBufferDuration(): Long {
        return exoPlayer.totalBufferedDuration
    }

    override fun getName(): String {
        return "Google ExoPlayer"
    }

    /**
     * Returns null when there is no current item. Only the first subtitle configuration's language
     * is taken, and drm is filled from the item's MIME type.
     */
    override fun getCurrentMediaItem(): Media? {
        return exoPlayer.currentMediaItem?.let {
            Media(
                title = it.mediaMetadata.title?.toString(),
                subTitle = it.mediaMetadata.subtitle?.toString(),
                link = it.localConfiguration?.uri?.toString(),
                subtitles = it.localConfiguration?.subtitleConfigurations?.firstOrNull()?.language,
                drm = it.localConfiguration?.mimeType,
                id = it.mediaId
            )
        }
    }
}
