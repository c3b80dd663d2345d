/*
 * Extension functions that copy geolocation, network and device fields into a MetaDataStore and
 * read grouped subsets back out as maps keyed by each MetaData.Type's value string. The writers
 * call put only for fields they have, so a null response field leaves any earlier value for that
 * key untouched. Each reader asks getEntryPair for a fixed list of types and adds only those the
 * store holds, so an absent type is missing from the map rather than mapped to null. all() takes
 * the store's full map and strips every key that appears in the device, geo, network, page or user
 * groups. Because user() reads the current session from a SessionManager, all() needs one too.
 */
package io.pritenix.sdk.data.memory

import io.pritenix.sdk.domain.SessionManager
import io.pritenix.sdk.model.DeviceInfo
import io.pritenix.sdk.model.MetaData
import io.pritenix.sdk.network.geo.model.GeoResponse

/**
 * Writes up to four network entries from a geo lookup; a response with every field null changes
 * nothing in the store.
 */
fun MetaDataStore.network(geo: GeoResponse) {
    geo.asn?.let {
        put(MetaData.Type.ASN, it)
    }
    geo.org?.let {
        put(MetaData.Type.ASN_ORGANIZATION, it)
    }
    geo.isp?.let {
        put(MetaData.Type.ISP, it)
    }
    geo.mobile?.let {
        put(MetaData.Type.MOBILE_CONNECTION, it)
    }
}

/**
 * Returns a fresh map, empty when none of the four network types is stored, so callers can change
 * it without touching the store.
 */
fun MetaDataStore.network(): HashMap<String, Any> {
    val map = HashMap<String, Any>()

    getEntryPair(MetaData.Type.MOBILE_CONNECTION)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.ASN)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.ASN_ORGANIZATION)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.ISP)?.apply {
        map[first] = second
    }

    return map
}

fun MetaDataStore.geo(geo: GeoResponse) {
    geo.continent?.let {
        put(MetaData.Type.CONTINENT, it)
    }

    geo.country?.let {
        put(MetaData.Type.COUNTRY, it)
    }

    geo.city?.let {
        put(MetaData.Type.CITY, it)
    }

    // offset is in seconds; stored as hours
    geo.offset?.let {
        // Dividing by a Float keeps fractional zones: an offset of 19800 becomes 5.5 and -18000
        // becomes -5.0.
        put(MetaData.Type.TIMEZONE_OFFSET, (it / 3600f))
    }

    geo.lat?.let {
        put(MetaData.Type.LATITUDE, it)
    }

    geo.lon?.let {
        put(MetaData.Type.LONGITUDE, it)
    }

    geo.continentCode?.let {
        put(MetaData.Type.CONTINENT_CODE, it)
    }

    geo.countryCode?.let {
        put(MetaData.Type.COUNTRY_CODE, it)
    }

    geo.district?.let {
        put(MetaData.Type.DISTRICT, it)
    }

    geo.timezone?.let {
        put(MetaData.Type.TIMEZONE_NAME, it)
    }

    geo.zip?.let {
        put(MetaData.Type.POSTAL_CODE, it)
    }

    geo.regionName?.let {
        put(MetaData.Type.REGION, it)
    }

    geo.region?.let {
        put(MetaData.Type.REGION_CODE, it)
    }
}

/**
 * The order of reads has no effect on the result, since the values go into an unordered HashMap.
 */
fun MetaDataStore.geo(): HashMap<String, Any> {
    val map = HashMap<String, Any>()

    getEntryPair(MetaData.Type.CONTINENT)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.COUNTRY)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.CITY)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.TIMEZONE_OFFSET)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.LATITUDE)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.LONGITUDE)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.CONTINENT_CODE)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.COUNTRY_CODE)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.TIMEZONE_NAME)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.POSTAL_CODE)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.REGION)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.REGION_CODE)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.DISTRICT)?.apply {
        map[first] = second
    }

    return map
}

/**
 * Unlike the geo writers, every field is written with no null check, using the infix to declared
 * at the end of this file.
 */
fun MetaDataStore.device(info: DeviceInfo) {
    put(MetaData.Type.DEVICE_MFG to info.manufacturer)
    put(MetaData.Type.ORIENTATION to info.orientation)
    put(MetaData.Type.DEVICE_NAME to info.name)
    put(MetaData.Type.DEVICE_ID to info.id)
    put(MetaData.Type.OS_VERSION to info.osVersion)
    put(MetaData.Type.OS_NAME to info.osName)
    put(MetaData.Type.DEVICE_TYPE to info.type)
    put(MetaData.Type.FULLSCREEN to info.isFullScreen)
}

/**
 * ADVERTISING_ID and AD_TRACKING_OPT_OUT are read here but not written by device(info), so they
 * appear only if stored elsewhere. FULLSCREEN is written by device(info) but returned by player(),
 * so all() keeps it.
 */
fun MetaDataStore.device(): HashMap<String, Any> {
    val map = HashMap<String, Any>()

    getEntryPair(MetaData.Type.DEVICE_MFG)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.ORIENTATION)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.DEVICE_NAME)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.DEVICE_ID)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.OS_VERSION)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.ADVERTISING_ID)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.AD_TRACKING_OPT_OUT)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.OS_NAME)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.DEVICE_TYPE)?.apply {
        map[first] = second
    }

    return map
}

/**
 * all() does not exclude this group, so video keys also remain in the map that all() returns.
 */
fun MetaDataStore.video(): HashMap<String, Any> {
    val map = HashMap<String, Any>()

    getEntryPair(MetaData.Type.ASSET_ID)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.DESCRIPTION)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.DURATION)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.FRAME_RATE)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.MEDIA_TYPE)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.PLAYER_HEIGHT)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.PLAYER_WIDTH)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.SOURCE)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.TITLE)?.apply {
        map[first] = second
    }

    return map
}

/**
 * Like video(), this group is not excluded by all(), so its keys appear there as well.
 */
fun MetaDataStore.ad(): HashMap<String, Any> {
    val map = HashMap<String, Any>()

    getEntryPair(MetaData.Type.AD_ID)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.AD_POSITION)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.AD_TIME_OFFSET)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.AD_SYSTEM)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.AD_CLICK_URL)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.AD_DURATION_SEC)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.AD_BREAK_ID)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.AD_SESSION_ID)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.AD_CREATIVE_ID)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.AD_PARTNER)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.AD_SKIPPED)?.apply {
        map[first] = second
    }

    return map
}

fun MetaDataStore.player(): HashMap<String, Any> {
    val map = HashMap<String, Any>()

    getEntryPair(MetaData.Type.SUBTITLES)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.AUTOSTART)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.PLAYBACK_RATE_DEFAULT)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.DEFAULT_MUTED)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.MUTED)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.FULLSCREEN)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.PLAYER_VERSION)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.CASTING)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.PLAYER_NAME)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.STREAMING_TYPE)?.apply {
        map[first] = second
    }

    // ready state is reported as 1 or 0
    getEntryPair(MetaData.Type.READY_STATE)?.apply {
        // Only a stored Boolean true yields 1; any other value, including the string "true",
        // yields 0.
        map[first] = if (second == true) 1 else 0
    }

    getEntryPair(MetaData.Type.CONTROLS)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.LOOP)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.STREAMING_PROTOCOL)?.apply {
        map[first] = second
    }

    return map
}

/**
 * Holds a single key, which all() removes from its result.
 */
fun MetaDataStore.page(): HashMap<String, Any> {
    val map = HashMap<String, Any>()

    getEntryPair(MetaData.Type.DZ_SDK_VERSION)?.apply {
        map[first] = second
    }

    return map
}

/**
 * The result is taken before any removal, so removeFromParent still returns the pair it removes.
 * The remove call also runs when the key is absent, which has no effect.
 */
fun HashMap<String, Any>.getEntryPair(
    type: MetaData.Type, removeFromParent: Boolean = false
): Pair<String, Any>? {
    val result = get(type.value)?.let { type.value to it }
    if (removeFromParent) remove(type.value)
    return result
}

/**
 * Returns null whenever the store's get yields null for the type; otherwise returns the type's
 * string key paired with the stored value.
 */
fun MetaDataStore.getEntryPair(type: MetaData.Type): Pair<String, Any>? {
    return get<Any>(type)?.let { type.value to it }
}

/**
 * Copies the receiver first, so the original map is never changed. Keys are removed by name alone,
 * whatever the values: {a=1, b=2} excluding {b=9} gives {a=1}.
 */
fun HashMap<String, Any>.exclude(vararg data: HashMap<String, Any>): HashMap<String, Any> {
    val mp = HashMap(this@exclude)
    data.forEach { map ->
        map.forEach {
            mp.remove(it.key)
        }
    }

    return mp
}

/**
 * Each group getter builds a new map, so this reads the store once per group plus once for getAll.
 */
fun MetaDataStore.all(appSession: SessionManager): HashMap<String, Any> {
    return getAll().exclude(
        device(), geo(), network(), page(), user(appSession)
    )
}

/**
 * The session id and start time come from the SessionManager on every call, not from the store, so
 * they reflect whichever session is current at that moment.
 */
fun MetaDataStore.user(sessionManager: SessionManager): HashMap<String, Any> {
    val map = HashMap<String, Any>()

    sessionManager.currentSession().let {
        map[MetaData.Type.APP_SESSION_ID.value] = it.id
        map[MetaData.Type.APP_SESSION_START_TS_MS.value] = it.time
    }

    getEntryPair(MetaData.Type.USER_AGENT)?.apply {
        map[first] = second
    }

    getEntryPair(MetaData.Type.CLIENT_IP)?.apply {
        map[first] = second
    }

    return map
}

/**
 * Builds a MetaData from a type and a non-null value, so writers such as device(info) can pass
 * type-to-value expressions straight to put.
 */
infix fun MetaData.Type.to(that: Any): MetaData = MetaData(this, that)
