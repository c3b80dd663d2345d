/*
 * Names the four playback state changes passed to onAdPlaybackEvents.
 */
package io.pritenix.sdk.utils

enum class DzPlaybackEvent {
    PLAYING, RESUME, PAUSE, END
}
