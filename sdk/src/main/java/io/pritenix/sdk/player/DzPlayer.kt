/*
 * Read-only view of a player's position, duration, bitrate, volume, speed and identity, plus
 * listener registration and onClear. Implementations supply every value; this interface only fixes
 * their types and nullability.
 */
package io.pritenix.sdk.player

import io.pritenix.sdk.model.Media

interface DzPlayer {

    fun addListener(listener: DzPlayerListener)

    fun onClear()

    val playerId: String

    val playWhenReady: Boolean

    val isPlaying: Boolean

    val isLive: Boolean?

    val duration: Long

    val currentPosition: Long

    val contentDuration: Long

    val currentWindowStart: Double

    val trackIndex: Int

    val bitrate: Int

    val audioBitrate: Int

    val bufferDuration: Long

    val currentMediaItem: Media?

    val volume: Int

    val isMuted: Boolean

    val defaultMuted: Boolean

    val speed: Float

    val name: String

    val sdkVersion: String

}
