/*
 * Pairs a metric key with a value of any type, and lists every metric key the SDK can report with
 * the exact string sent for it. FluxData holds one reading, and its nested Type enum maps each
 * constant to a wire key in value, which often differs from the constant name. Because data is
 * Any, nothing here ties a key to a value type, so a caller may put an Int under one key and a
 * String under another. As a data class, two readings are equal only when both type and data are
 * equal.
 */
package io.pritenix.sdk.model

/**
 * The data class derives equals and hashCode from both fields, so FluxData(BITRATE, 0) and
 * FluxData(BITRATE, 0L) are not equal, because a boxed Int 0 and a boxed Long 0 are not equal.
 */
data class FluxData(val type: Type, val data: Any) {
    /**
     * value is the wire key and is separate from name: Type.valueOf looks up by constant name, so
     * valueOf("BITRATE") succeeds while valueOf("bitrate") throws IllegalArgumentException, and
     * finding a constant by its key needs a search over entries comparing value.
     */
    enum class Type(val value: String) {
        UNKNOWN("UNKNOWN"),
        Bandwidth("bandwidth"),
        Bandwidth_KBPS("bandwidth_kbps"),
        BITRATE("bitrate"),
        VOLUME_LEVEL("volume_level_percent"),
        PLAY_HEAD_POSITION("playhead_position_sec"),
        /**
         * Keys mix snake_case and camelCase, as bufferFill does here, so a key can't be built from
         * the constant name by a fixed rule.
         */
        BUFFER_FILL("bufferFill"),

        //ContentFluxSchema
        PLAYBACK_RATE("playback_rate"),
        PLAYER_STATE("player_state"),
        NUMBER_OF_VIDEOS("numberOfVideos"),
        RENDITION_HEIGHT("rendition_height"),
        RENDITION_NAME("rendition_name"),
        RENDITION_AUDIO_BITRATE("renditionAudioBitrate"),
        RENDITION_AUDIO_BITRATE_KBPS("rendition_audio_bitrate_kbps"),
        CURRENT_AUDIO_TRACK("current_audio_track"),
        RENDITION_WIDTH("rendition_width"),
        CURRENT_CAPTIONS("currentCaptions"),
        TIME_SINCE_LAST_RENDITION_CHANGE("time_since_last_rendition_change_ms"),
        TIME_SINCE_PAUSED("time_since_last_pause_ms"),
        TIME_SINCE_REQUESTED("time_since_request_content_ms"),
        TIME_SINCE_STARTED("time_since_started_content_ms"),
        NUMBER_OF_ERRORS_CONTENT("num_errors_content"),
        NUMBER_OF_ERRORS("num_errors"),
        NUMBER_OF_VIDEOS_PLAYED("num_content_plays"),
        NUMBER_OF_ADS_REQUESTED("numberOfAdsRequested"),
        TOTAL_BUFFER_TIME("totalBufferTime"),

        //AdFluxSchema
        TIME_SINCE_AD_REQUESTED("time_since_request_ad_ms"),
        TIME_SINCE_AD_STARTED("time_since_last_started_ad_ms"),
        TIME_SINCE_LAST_AD_REQUESTED("time_since_last_request_ad_ms"),
        TIME_SINCE_AD_PAUSED("timeSinceAdPaused"),
        TIME_SINCE_AD_BREAK_START("time_since_ad_break_start_ms"),
        TIME_SINCE_LAST_AD_BREAK_START("time_since_last_ad_break_start_ms"),
        TIME_SINCE_LAST_AD("timeSinceLastAd"),
        NUMBER_OF_ADS("numberOfAds"),
        NUMBER_OF_ADS_PLAYED("num_ad_plays"),
        NUMBER_OF_ADS_BREAK_PLAYED("num_ad_break_plays"),


        //BaseFluxSchema
        TIME_SINCE_LAST_MILESTONE("time_since_last_milestone_content_ms"),
        TIME_SINCE_LAST_AD_MILESTONE("time_since_last_milestone_ad_ms"),
        TIME_SINCE_LAST_HEARTBEAT("time_since_last_heartbeat_ms"),
        VIEW_START_TIMESTAMP("viewStartTimestamp"),
        /**
         * TIME_SINCE_BUFFER_START sends timeSinceBufferStart and TIME_SINCE_BUFFER_START_MS sends
         * time_since_buffer_start_ms, which are two separate keys rather than one key in two
         * forms.
         */
        TIME_SINCE_BUFFER_START("timeSinceBufferStart"),
        TIME_SINCE_SEEK_START("time_since_last_seek_start_ms"),
        TIME_SINCE_STALL_START("time_since_last_stall_start_ms"),
        TIME_SINCE_LAST_STALL_START_CONTENT_MS("time_since_last_stall_start_content_ms"),


        //       UI METRICS
        PLAYBACK_DURATION("playback_duration_ms"),
        PLAYBACK_DURATION_ADS("playback_duration_ads_ms"),
        PAUSE_DURATION_CONTENT_MS("pause_duration_content_ms"),
        PAUSE_DURATION_ADS_MS("pause_duration_ads_ms"),
        STARTUP_DURATION_TOTAL_MS("startup_duration_total_ms"),


        //Heartbeat
        ENGAGEMENT_DURATION("engagement_duration_ms"),
        RENDITION_VIDEO_BITRATE("renditionVideoBitrate"),
        PLAYER_VIEWABLE("player_viewable"),
        PLAYBACK_STALL_DURATION("playbackStallDuration"),
        PLAYBACK_STALL_COUNT("stall_count"),
        PLAYBACK_STALL_DURATION_ADS("playbackStallDurationAds"),
        PLAYBACK_STALL_DURATION_CONTENT("playbackStallDurationContent"),
        PLAYBACK_STALL_COUNT_ADS("playbackStallCountAds"),
        PLAYBACK_STALL_COUNT_CONTENT("playbackStallCountContent"),


//     ##################       UNSAMPLED/NON-QUALIFIED SDK METRICS     ##################

        CONTENT_SESSION_START_TS_MS("content_session_start_ts_ms"),
        CURRENT_SUBTITLES("current_subtitles"),
        NUM_REQUESTS_CONTENT("num_requests_content"),
        PLAYBACK_DURATION_CONTENT_MS("playback_duration_content_ms"),
        RENDITION_VIDEO_BITRATE_KBPS("rendition_video_bitrate_kbps"),
        STALL_COUNT_ADS("stall_count_ads"),
        STALL_COUNT_CONTENT("stall_count_content"),
        STALL_DURATION_MS("stall_duration_ms"),
        STALL_DURATION_CONTENT_MS("stall_duration_content_ms"),
        STALL_DURATION_ADS_MS("stall_duration_ads_ms"),
        TIME_SINCE_BUFFER_START_MS("time_since_buffer_start_ms"),
        TIME_SINCE_LAST_AD_COMPLETED_MS("time_since_last_ad_completed_ms"),
        /**
         * The key event_count is also used by MetaData.Type.EVENT_COUNT, and
         * startup_duration_total_ms is in both enums too, so a key string alone doesn't tell which
         * enum produced it.
         */
        EVENT_COUNT("event_count"), //this metric is  common for  ads and content
        NUMBER_OF_ERRORS_AD("num_errors_ads"), //adsPlayerError metadata

        //##################  SDK METRICS ###############

        BUFFER_DURATION_CONTENT_MS("buffer_duration_content_ms"),
        BUFFER_DURATION_ADS_MS("buffer_duration_ads_ms"),
        BUFFER_LENGTH_MS("buffer_length_ms"), //interval
        BUFFER_DURATION_MS("buffer_duration_ms"), //unique events between events that target buffering.
        PAUSE_DURATION_MS("pause_duration_ms"),
        TIME_SINCE_LAST_BUFFER_START_CONTENT_MS("time_since_last_buffer_start_content_ms"),
        PLAYER_VIEWABLE_PERCENT("player_viewable_percent"),
    }

}
