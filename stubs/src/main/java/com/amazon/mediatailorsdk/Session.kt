// Stand-in for the MediaTailor SDK (an ad service, not served by Maven Central): a plain session.
// The app's caller hands it ad data and tracking events (track, progress, end), which it passes to
// its AdObservers; it records the playhead updates, playback events, skips and clicks it is sent.
// All times are in seconds.
package com.amazon.mediatailorsdk

enum class AdTrackingEvent {
    LOADED, START, IMPRESSION, FIRST_QUARTILE, MID_POINT, THIRD_QUARTILE, COMPLETE, SKIP, PAUSE, RESUME,
    CLICK_THROUGH, MUTE, UNMUTE, FULLSCREEN, EXIT_FULLSCREEN
}

enum class PlaybackEvent { START, RESUME, PAUSE, END }

class AdData(
    val adId: String?,
    val duration: Double,
    val start: Double,
    val availStart: Double?,
    val availDuration: Double?,
    val availAdIndex: Int = 0,
    val availAdCount: Int = 1,
    val adTitle: String? = null,
    val adSystem: String? = null,
    val creativeId: String? = null,
    val skipOffset: Double = -1.0,
    val videoClickThrough: String? = null,
    val adVerifications: List<AdVerification>? = null
) {
    class JavaScriptResource(val uri: String)

    class AdVerification(val javaScriptResource: List<JavaScriptResource>?, val verificationParameters: String?)
}

open class AdObserver {
    open fun onAdTrackingEvent(adData: AdData, adTrackingEvent: AdTrackingEvent) {}
    open fun onAdProgress(adData: AdData, adElapsedTime: Double, playhead: Double) {}
    open fun onAdEnd(adData: AdData) {}
}

class Session {
    private val observers = mutableListOf<AdObserver>()

    /** Stand-in: what the session was sent, in order; a live update holds the window start too. */
    val playheads = mutableListOf<Pair<Double, Double?>>()
    val playbackEvents = mutableListOf<PlaybackEvent>()
    var skips = 0
        private set
    var clickthroughs = 0
        private set

    fun addAdObserver(observer: AdObserver) {
        observers.add(observer)
    }

    fun onPlayheadUpdate(playhead: Double) {
        playheads.add(playhead to null)
    }

    fun onPlayheadUpdate(playhead: Double, liveWindowStart: Double) {
        playheads.add(playhead to liveWindowStart)
    }

    fun onPlaybackEvent(event: PlaybackEvent) {
        playbackEvents.add(event)
    }

    fun onAdSkip() {
        skips++
    }

    fun onAdClickthrough() {
        clickthroughs++
    }

    /** Stand-in: the caller hands the session an ad's tracking event, progress or end. */
    fun track(adData: AdData, event: AdTrackingEvent) = observers.toList().forEach { it.onAdTrackingEvent(adData, event) }

    fun progress(adData: AdData, adElapsedTime: Double, playhead: Double) =
        observers.toList().forEach { it.onAdProgress(adData, adElapsedTime, playhead) }

    fun end(adData: AdData) = observers.toList().forEach { it.onAdEnd(adData) }
}
