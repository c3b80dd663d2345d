/*
 * Pairs a metadata key with a value of any type and lists every metadata key the SDK can send,
 * each with its wire string. MetaData holds one entry, and its nested Type enum carries the wire
 * string in value plus an isAttribute flag passed for a few keys. As with FluxData, nothing binds
 * a key to a value type, so data may be a Boolean, a String or a number as the caller chooses, and
 * equality compares both type and data.
 */
package io.pritenix.sdk.model

data class MetaData(val type: Type, val data: Any) {

    /**
     * isAttribute defaults to false, and only these entries pass true: STARTUP_DURATION_TOTAL_MS,
     * STARTUP_DURATION_CONTENT_MS, ABS_SHIFT, MILESTONE_PERCENT, ERROR_CODE, ERROR_MSG,
     * SEEK_END_POINT, SEEK_START_POINT, HEARTBEAT_COUNT and QUALIFIED_VIEW_SEC.
     */
    enum class Type(val value: String, isAttribute: Boolean = false) {
        /**
         * Unknown is spelled in mixed case here while FluxData uses UNKNOWN, yet both send the key
         * UNKNOWN.
         */
        Unknown("UNKNOWN"),
        /**
         * AUTO_START sends autoStart and AUTOSTART further down sends autostart, so the two keys
         * differ only in letter case and would merge under any case-insensitive key match.
         */
        AUTO_START("autoStart"),
        CONTROLS("controls"),
        IS_LIMITED_AD_TRACKING_ENABLED("is_limited_adtracking_enabled"),
        USER_AGENT("user_agent"),
        /**
         * The unit lives in the key, not the constant name: DURATION sends duration_sec, while
         * SEEK_START_POINT sends seek_start_point_ms.
         */
        DURATION("duration_sec"),
        ERROR("error"),
        FULLSCREEN("fullscreen"), // value - string true and false [true/false]
        CLIENT_IP("client_ip"),
        LATITUDE("latitude"),
        LONGITUDE("longitude"),
        OS("os"),
        OS_VERSION("os_version"),
        OS_NAME("os_name"),
        PAUSED("paused"),
        PLAYER_NAME("player_name"),
        CUSTOM_EVENTS_ALL("custom_events_all"),
        CUSTOM_METADATA_ALL("custom_metadata_all"),
        PLAYER_VERSION("player_version"),
        SOURCE("source"),
        TITLE("title"),
        VOLUME_LEVEL("volumeLevel"),
        ENDED("ended"),

        // UX metrics
        STARTUP_DURATION_TOTAL_MS("startup_duration_total_ms", true),
        STARTUP_DURATION_CONTENT_MS("startup_duration_content_ms", true),
        LOOP("loop"),
        READY_STATE("ready_state"),
        STREAMING_PROTOCOL("streaming_protocol"),
        SEEKING("seeking"),
        STREAMING_TYPE("streaming_type"),
        ASN("asn"),
        ASN_ORGANIZATION("asn_org"),
        CDN("cdn"),
        CITY("city"),
        COUNTRY_CODE("country_code"),
        REGION_CODE("region_code"),
        ISP("isp"),
        ABS_SHIFT("abs_shift", true),
        AUDIO_TRACKS("audioTracks"),
        DEFAULT_MUTED("default_muted"),
        /**
         * MUTED, DEFAULT_MUTED and IS_MUTED send three distinct keys: muted, default_muted and
         * isMuted.
         */
        MUTED("muted"),
        LANGUAGE("language"),
        IS_MUTED("isMuted"),
        CONTENT_ID("contentId"),
        DESCRIPTION("description"),
        COUNTRY("country"),
        REGION("region"),
        POSTAL_CODE("postal_code"),
        ORIENTATION("orientation"), //PORTRAIT and LANDSCAPE only
        CONNECTION_TYPE("connectionType"),
        ADVERTISING_ID("advertising_id"),
        AD_TRACKING_OPT_OUT("ad_tracking_opt_out"),
        DEVICE_ID("device_id"),
        DEVICE_NAME("device_name"),
        DEVICE_TYPE("device_type"),
        SESSION_START_TIMESTAMP("sessionStartTimestamp"),
        DISTRICT("district"),
        CONTINENT("continent"),
        CONTINENT_CODE("continent_code"),

        PLAYBACK_RATE_DEFAULT("default_playback_rate"),
        ADVERTISER_NAME("advertiser_name"),
        DZ_SDK_VERSION("dz_sdk_version"),
        MILESTONE_PERCENT("milestone_percent", true),
        FROM_MILLIS("from_millis"),
        TO_MILLIS("to_millis"),
        ERROR_CODE("error_code", true),
        ERROR_MSG("error_msg", true),
        SESSION_ID("session_id"),
        SUBTITLES("subtitles"),
        SID("sid"),
        PLAYER_HEIGHT("player_height"),
        PLAYER_WIDTH("player_width"),
        SEEK_END_POINT("seek_end_point_ms", true),
        SEEK_START_POINT("seek_start_point_ms", true),
        VIEW_ID("viewId"),
        ASSET_ID("asset_id"),
        HEARTBEAT_COUNT("heartbeat_count", true),
        /**
         * Shares the key event_count with FluxData.Type.EVENT_COUNT.
         */
        EVENT_COUNT("event_count"), //this metric is  common for  ads and content
        FRAME_RATE("frameRate"), //"frameRate": "2997/125"
        CONTENT_STARTUP_DURATION("contentStartupDuration"), //same as startup_time_content
        WRAPPER_SYSTEMS("wrapper_systems"), //"wrapper_systems": ["GOOGLE-IMA", "GOOGLE-IMA”]
        WRAPPER_CREATIVE_IDS("wrapperCreativeIds"), //"wrapperCreativeIds": ["5200-0500-0001-0001-1612", "5200-0500-0001-0001-8612"]
        WRAPPER_ID("wrapper_id"),//"wrapper_id": "5200-0500-0001-0001-7612"
        TOTAL_STARTUP_DURATION("totalStartupDuration"), //same as startup_time_total
        DEVICE_MFG("device_mfg"),//Device manufacturer
        SERVER_TS_MILLIS_OFFSET("server_ts_offset_ms"),//Server timestamp offset in milliseconds
        TIMESTAMP("timestamp"),
        TYPE("type"),
        PAGE_TITLE("page_title"),
        PAGE_URL("page_url"),
        REFFER_URL("referrer_url"),
        AUTOSTART("autostart"),
        PRELOAD("preload"),
        CONFIGURATION_ID("configuration_id"),
        EVENT_ID("event_id"),
        APP_SESSION_ID("app_session_id"),
        APP_SESSION_START_TS_MS("app_session_start_ts_ms"),
        CONTENT_SESSION_ID("content_session_id"),
        MEDIA_TYPE("media_type"),
        CUSTOMER_CODE("customer_code"),
        SITE_DOMAIN("site_domain"),
        AD_ID("ad_id"),
        AD_POSITION("ad_position"),
        AD_TIME_OFFSET("ad_time_offset_sec"),
        AD_SYSTEM("ad_system"),
        AD_CLICK_URL("adClickUrl"),
        AD_DURATION_SEC("ad_duration_sec"),
        AD_BREAK_ID("ad_break_id"),
        AD_SESSION_ID("ad_session_id"),
        AD_BLOCKER("ad_blocker"),
        AD_CREATIVE_ID("ad_creative_id"),
        AD_PARTNER("ad_partner"),
        AD_SKIPPED("ad_skipped"),
        /**
         * REQUEST_ID is sent under the short key rid, so searching for the key by its constant
         * name won't find it.
         */
        REQUEST_ID("rid"),
        CASTING("casting"),
        TIMEZONE_OFFSET("timezone_offset"),
        TIMEZONE_NAME("timezone_name"),
        MOBILE_CONNECTION("mobile_connection"),
        DOWNLOADED("downloaded"),
        /**
         * QUALIFIED_VIEW_SEC ends the list without a trailing comma, so adding an entry after it
         * needs a comma added here first.
         */
        QUALIFIED_VIEW_SEC("qualified_view_sec", true)

    }
}
