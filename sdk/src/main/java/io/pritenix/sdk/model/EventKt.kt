/*
 * Builds Events from a Type with an ad or content VideoType preset, derives string identifiers for
 * types and events, and maps an Event onto an EventDto.
 */
package io.pritenix.sdk.model

import io.pritenix.sdk.network.events.model.EventDto
import io.pritenix.sdk.time.Time

const val CONTAINER_ID ="container_id"
const val GLOBAL_CONTAINER_ID ="global_event"

/**
 * Contains only PritenixLoaded, the one type marked SS.
 */
val globalEvents = listOf(
    Event.Type.PritenixLoaded
)

fun Event.Type.toEvent(
    time: Long = Time.now(),
    customMetadata: HashMap<String, Any> = HashMap(),
    metadata: HashMap<String, Any> = HashMap(),
    fluxData: HashMap<String, Any> = HashMap(),
    contentType: VideoType? = null
) = Event(
    type = this,
    metadata = metadata,
    fluxData = fluxData,
    custom = customMetadata,
    time = time,
    videoType = contentType
)

fun Event.Type.toAdEvent(
    time: Long = Time.now(),
    customMetadata: HashMap<String, Any> = HashMap(),
    metadata: HashMap<String, Any> = HashMap(),
    fluxData: HashMap<String, Any> = HashMap()
) = toEvent(time, customMetadata, metadata, fluxData, VideoType.AD)

fun Event.Type.toContentEvent(
    time: Long = Time.now(),
    customMetadata: HashMap<String, Any> = HashMap(),
    metadata: HashMap<String, Any> = HashMap(),
    fluxData: HashMap<String, Any> = HashMap()
) = toEvent(time, customMetadata, metadata, fluxData, VideoType.CONTENT)

fun Event.Type.uniqueName(): String {
    return this.name + "_" + this.applicability.name
}

fun Event.uniqueId(): String {
    // Uses the enum name, not the wire value, followed by the custom container_id or 0; for
    // example, Play with container_id 3 gives Play_3.
    return this.type.name +"_"+ this.custom.getOrDefault(CONTAINER_ID,"0")
}

fun Event.toEventDto(templatedId: String): EventDto {
    // Called before building the DTO so that, for custom events, the name key is already gone from
    // the metadata passed on the next line.
    val name = getName()
    val event = EventDto.Event(name, time, fluxData, metadata)
    return EventDto(
        eventId = templatedId,
        event = event,
        custom = custom,
        userDetails = userDetails,
        video = video,
        ad = ad,
        player = player
    )
}
