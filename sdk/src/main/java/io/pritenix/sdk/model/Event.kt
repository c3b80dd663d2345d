/*
 * Represents one analytics event as a type, a timestamp taken from Time.now() when none is given,
 * separate string-keyed maps for metadata, flux data, custom values, user, player, ad and video
 * details, and an optional VideoType. Type ties each enum constant to the wire name it is reported
 * under and to an Applicability. getName produces that reported name. For custom events it reads
 * and then deletes a key from metadata, so it changes the event and gives its full result only on
 * the first call.
 */
package io.pritenix.sdk.model

import io.pritenix.sdk.time.Time

/**
 * Data model for event with all possible params to be used
 *
 * @property type type of event.
 */
data class Event(
    val type: Type,
    val metadata: HashMap<String, Any> = HashMap(),
    val fluxData: HashMap<String, Any> = HashMap(),
    val custom: HashMap<String, Any> = HashMap(),
    val time: Long = Time.now(),
    val userDetails: HashMap<String, Any> = HashMap(),
    val player: HashMap<String, Any> = HashMap(),
    val ad: HashMap<String, Any> = HashMap(),
    val video: HashMap<String, Any> = HashMap(),
    val videoType: VideoType? = null
) {

    /**
     * Category attached to every Type; constants that pass no second argument get CT_AD.
     */
    enum class Applicability {
        AD,
        CT,
        CT_AD,
        SS
    }

    enum class Type(val value: String, val applicability: Applicability = Applicability.CT_AD) {
        AdBreakEnd("ad_break_end", Applicability.AD),
        AdBreakStart("ad_break_start", Applicability.AD),
        AdClick("ad_click", Applicability.AD),
        AdSkip("ad_skip", Applicability.AD),
        AdError("ad_error", Applicability.AD),
        AdFluxData("ad_fluxData", Applicability.AD),
        AdImpression("ad_impression", Applicability.AD),
        AdPause("ad_pause", Applicability.AD),
        AdPlay("ad_play", Applicability.AD),
        AdRenditionChanged("ad_rendition_changed", Applicability.AD),
        AdRequest("ad_request", Applicability.AD),
        AudioTrackChanged("audio_track_changed"),
        BitrateChanged("bitrate_changed"),
        BufferEnd("buffer_end"),
        BufferStart("buffer_start"),
        CustomEvent("custom"),
        PritenixLoaded("pritenix_loaded", Applicability.SS),
        Error("error"),
        ExitFullscreen("exit_fullscreen"),
        FluxData("FluxData"),
        Fullscreen("fullscreen"),
        Heartbeat("heartbeat"),
        Idle("idle"),
        MediaLoaded("media_loaded"),
        /**
         * Shares the wire string media_loaded with MediaLoaded and differs only in applicability,
         * so value alone cannot tell the two apart; the same holds for the other Ad-suffixed pairs
         * below.
         */
        MediaLoadedAd("media_loaded", Applicability.AD),
        MediaRequest("media_request"),
        Milestone("milestone"),
        Mute("mute"),
        Pause("pause"),
        Play("play"),
        PlayButton("play_btn"),
        PlayButtonAd("play_btn", Applicability.AD),
        PlayRequest("play_request"),
        PlaybackCompleted("playback_complete"),
        PlaybackCompletedAd("playback_complete", Applicability.AD),
        PlaybackError("playback_error"),
        PlaybackStart("playback_start"),
        PlaybackStartAd("playback_start", Applicability.AD),
        PlayerReady("player_ready", Applicability.CT),
        Playing("playing"),
        QualifiedView("qualified_view"),
        QualityChangeRequest("quality_change_request"),
        RenditionChange("rendition_change"),
        Resize("resize"),
        Resume("resume"),
        SeekEnd("seek_end"),
        SeekPosition("seek_position"),
        SeekStart("seek_start"),
        SessionEnd("session_end"),
        SessionStart("session_start"),
        StallEnded("stall_end"),
        StallStarted("stall_start"),
        Stop("stop"),
        Unmute("unmute"),
        VolumeChange("volume_change"),
        CastEnd("cast_end"),
        CastStart("cast_start")
    }

    fun getName() : String {
        return if (type == Type.CustomEvent) {
            // Falls back to event when the key is absent, so a custom event whose metadata holds
            // sale yields custom_sale and one without the key yields custom_event.
            val customName = metadata["CustomEvent.event"] ?: "event"
            // Removing the key keeps it out of the metadata that is sent later, but a second call
            // on the same event then returns custom_event.
            metadata.remove("CustomEvent.event")
            "custom_$customName"
        } else {
            type.value
        }
    }
}
