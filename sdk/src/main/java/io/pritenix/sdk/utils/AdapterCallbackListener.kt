/*
 * Receives the player's playback position updates and ad playback state events.
 */
package io.pritenix.sdk.utils

interface AdapterCallbackListener {
    fun onPlaybackUpdate(playHeadMs: Long, livePlayHeadMs: Double?)
    fun onAdPlaybackEvents(event: DzPlaybackEvent)
}
