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
import io.pritenix.sdk.utils.dividedBy

class BitmovinPlayerImpl(private val player: Player) : DzPlayer {

    override fun onClear() {
    }


    override fun addListener(listener: DzPlayerListener) {
        player.registerCallback(listener)
    }

    override val playerId: String get() {
        // The id is the player object's hash code in hex, for example 255 gives "ff", so it
        // identifies only this one player instance.
        return Integer.toHexString(player.hashCode())
    }

    override val playWhenReady: Boolean get() {
        // Reports the configured autoplay flag rather than the current playing state that
        // isPlaying returns.
        return player.config.playbackConfig.isAutoplayEnabled
    }

    override val speed: Float get() {
        return try {
            player.playbackSpeed
        } catch (ex: Exception) {
            // If reading the speed throws, normal speed 1 is reported.
            1f
        }

    }

    override val isPlaying: Boolean get() {
        return player.isPlaying
    }

    override val isLive: Boolean get() {
        return player.isLive
    }

    override val currentPosition: Long get() {
        // Truncates toward zero, so 12.3456 s gives 12345 ms, and any exception yields 0.
        return try {
            (player.currentTime * 1000).toLong()
        } catch (e: Exception) {
            0
        }
    }

    override val contentDuration: Long get() {
        return try {
            (player.duration * 1000).toLong()
        } catch (e: Exception) {
            0
        }
    }

    override val currentWindowStart: Double get() {
        return player.currentTime * 1000
    }

    override val duration: Long get() {
        return try {
            (player.duration * 1000).toLong()
        } catch (e: Exception) {
            0
        }
    }

    override val trackIndex: Int get() {
        return 0
    }

    override val sdkVersion: String get() {
        return "1.0.0-alpha1"
    }

    override val bitrate: Int get() {
        // Missing video playback data reports a bitrate of 0.
        return player.playbackVideoData?.bitrate.dividedBy(1024)
    }

    override val volume: Int get() {
        return player.volume
    }

    override val isMuted: Boolean get() {
        return player.isMuted
    }

    override val defaultMuted: Boolean get() {
        return false
    }

    override val audioBitrate: Int get() {
        return player.playbackAudioData?.bitrate.dividedBy(1024)
    }

    override val bufferDuration: Long get() {
        return (player.buffer.getLevel(
            BufferType.ForwardDuration,
            MediaType.Video
        ).level * 1000).toLong()
    }

    override val name: String get() {
        return "Bitmovin Player"
    }

    override val currentMediaItem: Media? get() {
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
