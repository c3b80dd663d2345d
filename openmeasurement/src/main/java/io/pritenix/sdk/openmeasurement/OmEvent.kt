/*
 * Closed set of Open Measurement ad events: data objects mark a moment, while Loaded and Start
 * carry data, so a when over OmEvent can cover every case without an else branch.
 */
package io.pritenix.sdk.openmeasurement

sealed class OmEvent {
    data object Impression : OmEvent()
    data class Loaded(val vastProperties: OMVastProperties) : OmEvent()
    data class Start(val duration: Float, val volume: Float) : OmEvent()
    data object FirstQuartile : OmEvent()
    data object MidPoint : OmEvent()
    data object ThirdQuartile : OmEvent()
    data object Complete : OmEvent()
    data object Mute : OmEvent()
    data object Unmute : OmEvent()
    data object Pause : OmEvent()
    data object Resume : OmEvent()
    data object Fullscreen : OmEvent()
    data object ExitFullscreen : OmEvent()
    data object ClickThrough : OmEvent()
    data object Skip : OmEvent()
}
