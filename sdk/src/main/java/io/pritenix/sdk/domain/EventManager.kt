/*
 * Collects analytics events, holds them aside while a config-pending flag is set, then filters
 * each one against the main config, enriches it with stored metadata and sends the allowed batch.
 * addAndDispatch runs on the coroutine scope supplied by the ThreadingScope delegate: it turns the
 * event into a DTO with a counter-based id and routes it to the pending or main queue by
 * PendingFlag.CONFIG. Both addAndDispatch and configArrived then merge pending events into the
 * main queue and dispatch it. The global custom metadata map is shared state, read at dispatch
 * time rather than when an event is queued.
 */
package io.pritenix.sdk.domain

import io.pritenix.sdk.data.memory.ConfigId
import io.pritenix.sdk.data.memory.ConfigStore
import io.pritenix.sdk.data.memory.FlagsPersistence
import io.pritenix.sdk.data.memory.FluxDataStore
import io.pritenix.sdk.data.memory.MetaDataStore
import io.pritenix.sdk.data.memory.device
import io.pritenix.sdk.data.memory.geo
import io.pritenix.sdk.data.memory.getEntryPair
import io.pritenix.sdk.data.memory.increaseCounter
import io.pritenix.sdk.data.memory.network
import io.pritenix.sdk.data.memory.page
import io.pritenix.sdk.data.memory.user
import io.pritenix.sdk.logs.logger
import io.pritenix.sdk.model.Event
import io.pritenix.sdk.model.FluxData
import io.pritenix.sdk.model.MetaData
import io.pritenix.sdk.model.PendingFlag
import io.pritenix.sdk.model.toEventDto
import io.pritenix.sdk.network.events.SendEventUseCase
import io.pritenix.sdk.network.events.model.EventDto
import io.pritenix.sdk.threading.ThreadingScope
import io.pritenix.sdk.utils.SafeList
import kotlinx.coroutines.launch

internal class EventManager(
    private val flagManager: FlagsPersistence,
    private val eventSenderUseCase: SendEventUseCase,
    private val metadataStore: MetaDataStore,
    private val fluxDataStore: FluxDataStore,
    private val configStore: ConfigStore,
    private val sessionManager: SessionManager,
    private val messageQueue: SafeList<EventDto> = SafeList(),
    private val pendingMessageQueue: SafeList<EventDto> = SafeList(),
    private val customMetadata: HashMap<String, Any> = HashMap(),
    threading: ThreadingScope
) : ThreadingScope by threading {

    /**
     * Duplicate keys overwrite earlier values; the map is applied to events only when they are
     * dispatched.
     */
    fun setGlobalCustomMetadata(metadata: Map<String, Any>) {
        customMetadata.putAll(metadata)
    }

    fun clearGlobalCustomMetadata() {
        customMetadata.clear()
    }

    /**
     * Merging first lets events held while config was missing go out in the same batch.
     */
    suspend fun configArrived() {
        validatePendingQueue()
        dispatchEvents(messageQueue)
    }

    fun addAndDispatch(message: Event) {
        logger.d("Queuing event: ${message.type}")
        coroutineScope.launch {
            // While the config flag is set, dispatchEvents returns early, so the event waits in
            // the pending queue.
            if (flagManager.isFlagApplied(PendingFlag.CONFIG)) {
                pendingMessageQueue.add(message.toEventDto(templatedId()))
                logger.e("Event: ${message.type} added to pending queue as config is not available")
            } else {
                messageQueue.add(message.toEventDto(templatedId()))
                logger.d("Event: ${message.type} added to message queue")
            }
            validatePendingQueue()
            dispatchEvents(messageQueue)
        }
    }

    /**
     * Example: if the counter becomes 7, the id is "{event_session_id}00007". A null count gives
     * "00000", and counts above 99999 keep all their digits.
     */
    private fun templatedId(): String {
        fluxDataStore.increaseCounter(FluxData.Type.EVENT_COUNT)
        val count: Int? = fluxDataStore.get(FluxData.Type.EVENT_COUNT)
        return ("{event_session_id}" + (count ?: 0).toString().padStart(5, '0'))
    }

    private fun sessionId(): String {
        return "${sessionManager.currentSession().id}_00."
    }

    /**
     * Returns null when there is no main config or the event type is disabled; dispatchEvents
     * drops null results. When present, the event's userDetails and custom maps are changed in
     * place.
     */
    private fun addMetaDataIfAllowed(eventDto: EventDto): EventDto? {
        val mediaType =
            eventDto.video.getEntryPair(MetaData.Type.MEDIA_TYPE)?.second?.toString()
        val config = configStore[ConfigId.Main] ?: return null
        val userDetails = eventDto.userDetails ?: hashMapOf()
        metadataStore.user(sessionManager).forEach {
            userDetails[it.key] = it.value
        }

        // add or remove custom metadata
        if (config.isMetadataEnabled(MetaData.Type.CUSTOM_METADATA_ALL.value)) {
            eventDto.custom.putAll(customMetadata)
        } else {
            eventDto.custom.clear()
        }
        // Events whose type starts with "custom_" are gated only by the custom-events switch; all
        // others are checked by type and media type.
        if (eventDto.event.type.startsWith("custom_")) {
            if (!config.isMetadataEnabled(MetaData.Type.CUSTOM_EVENTS_ALL.value)) {
                return null
            }
        } else if (!config.isEventEnabled(eventDto.event.type, mediaType)) {
            return null
        }
        // The placeholder is replaced at dispatch time, so the id takes the current session, e.g.
        // "<session id>_00.00007".
        val eventId =
            if (eventDto.eventId == null) null else eventDto.eventId.replace(
                "{event_session_id}",
                sessionId()
            )

        // Missing config strings become empty strings, the event keeps its own device if set, and
        // geo, network and page always come from the store.
        return eventDto.copy(
            customerCode = config.customerCode ?: "",
            configurationId = config.configurationId ?: "",
            eventId = eventId,
            connectorList = config.connectorList ?: "",
            userDetails = userDetails,
            device = eventDto.device ?: metadataStore.device(),
            geoLocation = metadataStore.geo(),
            network = metadataStore.network(),
            page = metadataStore.page()
        )
    }

    private suspend fun validatePendingQueue() {
        // Pending events stay put while flagApplied() reports true.
        if (flagManager.flagApplied()) {
            return
        }
        if (pendingMessageQueue.isEmpty()) {
            return
        }
        messageQueue.addAll(pendingMessageQueue)
        pendingMessageQueue.clear()
        logger.d("Pending queue merged into message queue, total events")
    }

    private suspend fun dispatchEvents(eventsList: SafeList<EventDto>) {
        // Returning here leaves the queue intact, so the events are retried on a later call.
        if (flagManager.isFlagApplied(PendingFlag.CONFIG) || eventsList.isEmpty()) {
            return
        }
        logger.v("Dispatching events started")
        try {
            val allowedEvents = mutableListOf<EventDto>()
            eventsList.pooledList()
                .forEach {
                    val allowedEvent = addMetaDataIfAllowed(it)
                    if (allowedEvent != null) {
                        allowedEvents.add(allowedEvent)
                    } else {
                        logger.v("Event: Disabled ${it.event.type}, mediaType: ${it.video.getEntryPair(MetaData.Type.MEDIA_TYPE)?.second}")
                    }
                }
            // The queue is cleared before sending, so disabled events are discarded and events
            // from a failed send are only logged, not requeued.
            eventsList.clear()
            if (allowedEvents.isEmpty()) {
                return
            }
            allowedEvents.forEach {
                logger.v("Event: ${it.event.type}, FluxData: ${it.event.fluxData}, Event Count: ${it.event.fluxData["event_count"]}, mediaType: ${it.video.getEntryPair(MetaData.Type.MEDIA_TYPE)?.second}, eventId :${it.eventId}")
            }
            val data = eventSenderUseCase(allowedEvents)
            if (!data.isSuccess) {
                logger.v("Error while sending events: ${data.error}")
            }
        } catch (ex: Exception) {
            logger.v("Error while sending events: ${ex.message}")
        }
    }

    suspend fun clear() {
        messageQueue.clear()
        pendingMessageQueue.clear()
    }

    /**
     * Returns a new list, so callers cannot alter the queue through it.
     */
    fun getMessageQueue(): List<EventDto> {
        return messageQueue.getItems().toMutableList()
    }

    fun getPendingQueue(): List<EventDto> {
        return pendingMessageQueue.getItems().toMutableList()
    }
}
