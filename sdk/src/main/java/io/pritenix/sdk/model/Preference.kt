/*
 * Pairs a fixed key with a value of any type, so each playback and ad state entry has a known
 * string name.
 */
package io.pritenix.sdk.model

data class Preference(
    val key: Type,
    val value: Any
) {
    /**
     * The string can differ from the constant name: IsCtStarted gives isContentStarted.
     */
    enum class Type(val value: String) {
        PlayHead("playhead"),
        IsStalling("isStalling"),
        IsCtStarted("isContentStarted"),
        IsCtPaused("isContentPaused"),
        IsMuted("isMuted"),
        ContentPlayed("contentPlayed"),
        ContentRequested("contentRequested"),
        LastUpdateDuration("lastUpdateDuration"),
        LastContentUpdateDuration("lastContentDuration"),
        HeartbeatCount("heartbeatCount"),
        NextHeartBeatTime("nextHeartBeatTime"),
        IsPlayingContent("isPlayingContent"),
        IsAdStarted("isAdStarted"),
        IsPlayingAd("isPlayingAd"),
        IsAdPaused("isAdPaused"),
        IsAdLoaded("IsAdLoaded"),
        LastDurUpdateTime("lastDurUpdateTime"),
        AdPosUpdateTime("adPosUpdateTime"),
        CurrentState("currentState"),
        TotalAdBreakTime("totalAdBreakTime"),
        TotalAdPlaybackTime("totalAdPlaybackTime")
    }
}

/**
 * Where this extension is visible it outranks the default-imported stdlib to, so
 * Type.HeartbeatCount to 3 yields a Preference, not a Pair.
 */
infix fun Preference.Type.to(that: Any): Preference = Preference(this, that)
