/*
 * Adds context-local and global data to each outgoing event, then hands it to the EventManager.
 * Each instance creates its own stores lazily. The global flux store and the EventManager come
 * from the SDK Koin container via requireSdkKoin, so that container must be ready before the first
 * event is sent. sendEvent keeps the event's own flux data and adds the container id, content
 * session id, flux entries and custom metadata. It then records a timestamp, dispatches the event,
 * and merges the kept flux data into the global store.
 */
package io.pritenix.sdk

import io.pritenix.sdk.custom.CustomMetadata
import io.pritenix.sdk.custom.CustomMetadataImp
import io.pritenix.sdk.data.memory.FluxDataStore
import io.pritenix.sdk.data.memory.MetaDataStore
import io.pritenix.sdk.di.requireSdkKoin
import io.pritenix.sdk.domain.EventManager
import io.pritenix.sdk.domain.Timer
import io.pritenix.sdk.domain.TimerImp
import io.pritenix.sdk.domain.TimeStampsStore
import io.pritenix.sdk.domain.TimerListener
import io.pritenix.sdk.domain.toEntry
import io.pritenix.sdk.model.Event
import io.pritenix.sdk.model.MetaData
import io.pritenix.sdk.model.uniqueName
import io.pritenix.sdk.utils.IdentityGen
import org.koin.core.qualifier.named
import org.koin.mp.KoinPlatformTools

internal class BaseContextImp : BaseContext {

    private val fluxStore by lazy { FluxDataStore() }
    /**
     * Resolved on first use from the SDK Koin container under the GLOBAL_FLUX_STORE qualifier.
     */
    private val globalFluxStore: FluxDataStore by lazy(KoinPlatformTools.defaultLazyMode()) {
        requireSdkKoin().get<FluxDataStore>(named("GLOBAL_FLUX_STORE"))
    }
    private val metaDataStore by lazy { MetaDataStore() }
    private val timer: Timer by lazy { TimerImp() }
    private val timeStampsStore by lazy { TimeStampsStore() }
    private val customMetadata: CustomMetadata by lazy { CustomMetadataImp() }

    private val eventManager: EventManager by lazy(KoinPlatformTools.defaultLazyMode()) {
        requireSdkKoin().get<EventManager>()
    }


    /**
     * Only the timer and the local flux store are reset; metadata, timestamps and the global flux
     * store stay as they are.
     */
    override fun onDestroy() {
        timer.stop()
        fluxStore.clear()
    }

    /**
     * Generated on first access and then fixed for the life of this instance.
     */
    override val id by lazy { IdentityGen.genId() }

    internal fun sendEvent(event: Event) {
        // Taken before the loops below write into event.fluxData, so the final merge uses the
        // event's entries from before enrichment.
        val ownFluxData = event.fluxData.copy() // keep the event's own flux data to merge into the global store
        // add container id
        event.custom["container_id"] = id
        // add content session id
        metaDataStore.get<String>(MetaData.Type.CONTENT_SESSION_ID)?.let {
            event.userDetails[MetaData.Type.CONTENT_SESSION_ID.value] = it
        }
        // iterate to add flux data to event
        for ((source, value) in this.fluxStore.getAll()) {
            event.fluxData[source] = value
        }
        for ((source, value) in this.globalFluxStore.getAll()) {
            event.fluxData[source] = value
        }
        // Runs after container_id is set, so a custom metadata key named container_id replaces the
        // container id.
        customMetadata.getCustomMetadata().forEach {
            event.custom[it.key] = it.value
        }
        // This entry is what getEventTimeSince later measures against.
        timeStampsStore.addEvent(event.toEntry())
        eventManager.addAndDispatch(event)
        // Runs after dispatch, so this event's flux data reaches the global store only for events
        // sent later, not for this one.
        getGlobalFluxData().merge(ownFluxData)
    }


    fun startTimer(intervalMs: Long) {
        timer.start(intervalMs)
    }

    fun addTimerListener(listener: TimerListener) {
        timer.addTimerListener(listener)
    }

    fun removeTimerListener(listener: TimerListener) {
        timer.removeTimerListener(listener)
    }

    override fun getMetadata(): Map<String, Any> {
        return customMetadata.getCustomMetadata()
    }

    override fun setMetadata(metadata: Map<String, Any>) {
        customMetadata.setCustomMetadata(metadata)
    }

    override fun clearMetadata() {
        customMetadata.clearCustomMetadata()
    }

    override fun generateEvent(name: String, payload: Map<String, Any>) {
        sendEvent(customMetadata.customEvent(name, payload))
    }

    fun getFluxData(): FluxDataStore {
        return fluxStore
    }

    fun getGlobalFluxData(): FluxDataStore {
        return globalFluxStore
    }

    fun getMetadataStore() = metaDataStore

    /**
     * The same store, read by DzAdapter as baseContextImp.metadata.
     */
    internal val metadata get() = metaDataStore

    /**
     * Returns 0 when no timestamp has been recorded for that event type.
     */
    fun getEventTimeSince(event: Event.Type): Long {
        return timeStampsStore.timeSince(event.uniqueName()) ?: 0L
    }
}
