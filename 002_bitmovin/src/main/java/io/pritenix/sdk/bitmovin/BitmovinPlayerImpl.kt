/*
 * Adapts a Bitmovin Player to the DzPlayer interface by reading the player's properties each time
 * a getter is called, with nothing cached. Player times in seconds become milliseconds by
 * multiplying by 1000. addListener hands the listener to the registerCallback extension, which
 * subscribes it to player events.
 */
package io.pritenix.sdk.bitmovin

import com.bitmovin.player.api.Player
import com.bitmovin.player.api.buffer.BufferType
import com.bitmovin.player.api.media.MediaType
import io.pritenix.sdk.model.Media
import io.pritenix.sdk.player.DzPlayer
import io.pritenix.sdk.player.DzPlayerListener

class BitmovinPlayerImpl(private val player: Player) : DzPlayer {

    override fun onClear() {
    }


    override fun addListener(listener: DzPlayerListener) {
        player.registerCallback(listener)
    }

    override fun getPlayerId(): String {
        // The id is the player object's hash code in hex, for example 255 gives "ff", so it
        // identifies only this one player instance.
        return Integer.toHexString(player.hashCode())
    }

    override fun getPlayWhenReady(): Boolean {
        // Reports the configured autoplay flag rather than the current playing state that
        // isPlaying returns.
        return player.config.playbackConfig.isAutoplayEnabled
    }

    override fun getSpeed(): Float {
        return try {
            player.playbackSpeed
        } catch (ex: Exception) {
            // If reading the speed throws, normal speed 1 is reported.
            1f
        }

    }

    override fun isPlaying(): Boolean {
        return player.isPlaying
    }

    override fun isLive(): Boolean {
        return player.isLive
    }

    override fun getCurrentPosition(): Long {
        // Truncates toward zero, so 12.3456 s gives 12345 ms, and any exception yields 0.
        return try {
            (player.currentTime * 1000).toLong()
        } catch (e: Exception) {
            0
        }
    }

    override fun getContentDuration(): Long {
        return try {
            (player.duration * 1000).toLong()
        } catch (e: Exception) {
            0
        }
    }

    override fun getCurrentWindowStart(): Double {
        return player.currentTime * 1000
    }

    override fun getDuration(): Long {
        return try {
            (player.duration * 1000).toLong()
        } catch (e: Exception) {
            0
        }
    }

    override fun getTrackIndex(): Int {
        return 0
    }

    override fun getSdkVersion(): String {
        return "1.0.0-alpha1"
    }

    override fun getBitrate(): Int {
        // Missing video playback data reports a bitrate of 0.
        return player.playbackVideoData?.bitrate ?: 0
    }

    override fun getVolume(): Int {
        return player.volume
    }

    override fun isMuted(): Boolean {
        return player.isMuted
    }

    override fun getDefaultMuted(): Boolean {
        return false
    }

    override fun getAudioBitrate(): Int {
        return player.playbackAudioData?.bitrate ?: 0
    }

    override fun getBufferDuration(): Long {
        return player.buffer.getLevel(
            BufferType.ForwardDuration,
            MediaType.Video
        ).level.toLong()
    }

    override fun getName(): String {
        return "Bitmovin Player"
    }

    override fun getCurrentMediaItem(): Media? {
        // Returns null without a source. Otherwise the language comes from the first subtitle
        // track, or is null if there are none.
        return player.source?.let {
            Media(
                it.config.title,
                it.config.description,
                it.config.url,
                it.config.subtitleTracks.firstOrNull()?.language,
                it.config.type.name,
                it.config.title
            )
        }
    }
}
