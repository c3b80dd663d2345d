/*
 * Bridges Bitmovin player and source events to a DzPlayerListener by subscribing one anonymous
 * handler per event type on the player. Pause and play become play-when-ready changes. Finish,
 * ready and stall become DzPlayerState changes. Errors, seeks and size changes are forwarded with
 * converted values. Nothing here removes the handlers, so calling registerCallback twice on one
 * player delivers each forwarded event twice.
 */
package io.pritenix.sdk.bitmovin

import com.bitmovin.player.api.Player
import com.bitmovin.player.api.event.EventListener
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SourceEvent
import io.pritenix.sdk.player.DzPlayerListener
import io.pritenix.sdk.player.DzPlayerState

fun Player.registerCallback(listener: DzPlayerListener) {
    this.on(PlayerEvent.Error::class.java, object : EventListener<PlayerEvent.Error> {
        override fun onEvent(event: PlayerEvent.Error) {
            // Forwards the numeric value of the error code together with the message.
            listener.onPlaybackError(event.code.value, event.message)
        }
    })

    this.on(PlayerEvent.Info::class.java, object : EventListener<PlayerEvent.Info> {
        override fun onEvent(event: PlayerEvent.Info) {
        }
    })

    this.on(PlayerEvent.Metadata::class.java, object : EventListener<PlayerEvent.Metadata> {
        override fun onEvent(event: PlayerEvent.Metadata) {
        }
    })

    this.on(PlayerEvent.Muted::class.java, object : EventListener<PlayerEvent.Muted> {
        override fun onEvent(event: PlayerEvent.Muted) {
        }
    })

    this.on(PlayerEvent.Paused::class.java, object : EventListener<PlayerEvent.Paused> {
        override fun onEvent(event: PlayerEvent.Paused) {
            // Pause maps to playWhenReady false, and the second argument is always 0 here and in
            // the Playing handler.
            listener.onPlayWhenReadyChanged(false, 0)

        }
    })


    this.on(PlayerEvent.PlaybackFinished::class.java, object : EventListener<PlayerEvent.PlaybackFinished> {
        override fun onEvent(event: PlayerEvent.PlaybackFinished) {
            // PlaybackFinished is the only event mapped to Ended.
            listener.onPlaybackStateChange(DzPlayerState.Ended)

        }
    })


    this.on(SourceEvent.VideoQualityChanged::class.java, object : EventListener<SourceEvent.VideoQualityChanged> {
        override fun onEvent(event: SourceEvent.VideoQualityChanged) {
        }
    })

    this.on(PlayerEvent.Playing::class.java, object : EventListener<PlayerEvent.Playing> {
        override fun onEvent(event: PlayerEvent.Playing) {
            // Playing maps to playWhenReady true, the counterpart of the Paused handler.
            listener.onPlayWhenReadyChanged(true, 0)
        }
    })


    this.on(PlayerEvent.Ready::class.java, object : EventListener<PlayerEvent.Ready> {

        override fun onEvent(event: PlayerEvent.Ready) {
            listener.onPlaybackStateChange(DzPlayerState.Ready)
        }
    })


    this.on(
        PlayerEvent.VideoPlaybackQualityChanged::class.java,
        object : EventListener<PlayerEvent.VideoPlaybackQualityChanged> {

            override fun onEvent(event: PlayerEvent.VideoPlaybackQualityChanged) {
                // A null new quality reports nothing. Height is passed before width, in the same
                // order as the VideoSizeChanged handler.
                event.newVideoQuality?.let {
                    listener.videoSizeChanged(it.height, it.width)

                }
            }
        })


    this.on(PlayerEvent.VideoSizeChanged::class.java, object : EventListener<PlayerEvent.VideoSizeChanged> {

        override fun onEvent(event: PlayerEvent.VideoSizeChanged) {

            listener.videoSizeChanged(event.height, event.width)

        }
    })

    this.on(PlayerEvent.Seek::class.java, object : EventListener<PlayerEvent.Seek> {

        override fun onEvent(event: PlayerEvent.Seek) {

            // Both positions are converted from seconds to truncated milliseconds, so a seek from
            // 5.25 s to 60.0 s calls onSeek(5250, 60000).
            listener.onSeek(
                (event.from.time * 1000).toLong(),
                (event.to.time * 1000).toLong()
            )

        }


    })


    this.on(PlayerEvent.StallStarted::class.java, object : EventListener<PlayerEvent.StallStarted> {
        override fun onEvent(event: PlayerEvent.StallStarted) {
            // A stall start reports Buffering.
            listener.onPlaybackStateChange(DzPlayerState.Buffering)
        }
    })

}
