package io.pritenix.sdk.openmeasurement

/**
 * Represents the various Open Measurement events that can be triggered
 * during a video ad's lifecycle.
 */
sealed class OmEvent {
    /**
     * Events without data are data objects, so each is a single instance and prints its own name.
     */
    data object Impression : OmEvent()
    data class Loaded(val vastProperties: OMVastProperties) : OmEvent()
    /**
     * Duration and volume are passed through as given, with no range check here.
     */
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
