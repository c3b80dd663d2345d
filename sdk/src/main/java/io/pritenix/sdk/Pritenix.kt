/*
 * Implements the SDK as a process-wide singleton. It owns the registries of player adapters and
 * base contexts and hands all other work to services from the SDK's own Koin container. The first
 * access to the object starts that container, and each service is resolved lazily on first use.
 * init records the engagement start, then launches three coroutines on the threading scope: a
 * startup sequence that sends a loaded event, gathers device, network and app info, fetches the
 * configuration and emits the outcome; a relay from threading errors to clientEvent; and a logger
 * for every client event.
 */
package io.pritenix.sdk

import io.pritenix.sdk.custom.CustomMetadata
import io.pritenix.sdk.custom.CustomMetadataImp
import io.pritenix.sdk.data.memory.MetaDataStore
import io.pritenix.sdk.di.DiName
import io.pritenix.sdk.di.SdkKoin
import io.pritenix.sdk.di.appModule
import io.pritenix.sdk.di.requireSdkKoin
import io.pritenix.sdk.di.shortLiveScope
import io.pritenix.sdk.domain.EventManager
import io.pritenix.sdk.domain.SessionManager
import io.pritenix.sdk.domain.usecases.AppInfoUseCase
import io.pritenix.sdk.domain.usecases.GetDeviceInfoUseCase
import io.pritenix.sdk.domain.usecases.GetNetworkInfoUseCase
import io.pritenix.sdk.logs.logger
import io.pritenix.sdk.model.Event
import io.pritenix.sdk.model.MetaData
import io.pritenix.sdk.model.toEvent
import io.pritenix.sdk.network.config.GetConfigUseCase
import io.pritenix.sdk.threading.ThreadingScope
import io.pritenix.sdk.time.Time
import io.pritenix.sdk.utils.DurationsManager
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import org.koin.core.qualifier.named
import org.koin.mp.KoinPlatformTools

object Pritenix : Sdk {

    /**
     * Adapters keyed by id; createContext keeps the first adapter registered for an id.
     */
    private val adaptersMap = hashMapOf<String, DzAdapter>()
    /**
     * Base contexts keyed by id; createContext drops the entry with the same id when an adapter
     * takes that id over.
     */
    private val baseContexts = hashMapOf<String, BaseContext>()

    /**
     * Set to true only by the startup coroutine after the configuration fetch succeeds. JvmField
     * exposes it to Java as a plain field.
     */
    @JvmField
    internal var isInitialized = false

    /**
     * Each lazy delegate only captures its lambda here; the Koin lookup happens on first access,
     * after the init block below has started the container.
     */
    private val metaDataStore: MetaDataStore by lazy(KoinPlatformTools.defaultLazyMode()) {
        requireSdkKoin().get()
    }

    internal val threading: ThreadingScope by lazy(KoinPlatformTools.defaultLazyMode()) {
        requireSdkKoin().get()
    }

    internal val deviceInfoUseCase: GetDeviceInfoUseCase by lazy(KoinPlatformTools.defaultLazyMode()) {
        requireSdkKoin().get()
    }

    internal val networkInfoUseCase: GetNetworkInfoUseCase by lazy(KoinPlatformTools.defaultLazyMode()) {
        requireSdkKoin().get()
    }

    internal val appInfoUseCase: AppInfoUseCase by lazy(KoinPlatformTools.defaultLazyMode()) {
        requireSdkKoin().get()
    }

    private val eventManager: EventManager by lazy(KoinPlatformTools.defaultLazyMode()) {
        requireSdkKoin().get()
    }

    internal val configUseCase: GetConfigUseCase by lazy(KoinPlatformTools.defaultLazyMode()) {
        requireSdkKoin().get()
    }

    private val sessionManager: SessionManager by lazy(KoinPlatformTools.defaultLazyMode()) {
        // Resolved by the APP_SESSION_MANAGER name qualifier, so the named SessionManager binding
        // is used.
        requireSdkKoin().get(named(DiName.APP_SESSION_MANAGER.name))
    }

    /**
     * A default MutableSharedFlow has no replay and no buffer. An emit with no subscribers drops
     * the event; with subscribers, it suspends until each one has taken it.
     */
    @JvmField
    internal val clientEvent = MutableSharedFlow<SdkEvent<*>>()

    private val customMetadata: CustomMetadata by lazy {
        CustomMetadataImp()
    }

    private val coroutineScope by lazy { threading.coroutineScope }

    /**
     * Runs once, on first access of the object, so every lazy property above finds the container
     * in place.
     */
    init {
        SdkKoin.init(appModule, shortLiveScope)
    }

    override fun init(config: Config) {
        DurationsManager.engagementDuration = Time.now()

        logger.setLevel(config.logLevel)
        logger.v("Pritenix init called with config ID = ${config.configurationId}")

        // The steps run in order inside one coroutine: the config request starts only after the
        // three info use cases return, and the outcome is emitted last.
        coroutineScope.launch {
            sendMessage(Event.Type.PritenixLoaded.toEvent())

            deviceInfoUseCase()
            networkInfoUseCase()
            appInfoUseCase()

            val result = configUseCase(config.configurationId, config.apiUrl)

            clientEvent.emit(
                if (result.isSuccess) {
                    // Set before the emit, so a collector handling SdkInit already sees the flag
                    // as true.
                    isInitialized = true
                    SdkEvent.SdkInit("SDK initialised successfully")
                } else {
                    // A failed result with a null error still yields an SdkError, carrying a
                    // generic exception.
                    SdkEvent.SdkError(result.error ?: Exception("Unknown error"))
                }
            )
        }

        coroutineScope.launch {
            // Each error from the threading scope is re-emitted to clients as an SdkError.
            threading.errorsState.collect { error: Throwable ->
                clientEvent.emit(SdkEvent.SdkError(error))
            }
        }

        coroutineScope.launch {
            clientEvent.collect {
                when(it) {
                    is SdkEvent.SdkError -> logger.e("SDK Error: $it")
                    else -> logger.v("SDK Event: $it")
                }
            }
        }
    }

    override fun createBaseContext(): BaseContext {
        return BaseContextFactory.create().also { baseContexts[it.id] = it }
    }

    /** only use this method to create a context with adapter */
    override fun createContext(adapter: DzAdapter): DzAdapter {
        // On a duplicate id, the stored adapter is returned and the argument is not registered.
        // Example: registering A and then B, both with id x, returns A both times and leaves A in
        // the map.
        if (adaptersMap.containsKey(adapter.id)) {
            logger.e("You are trying to create a context with same id as of existing context.")
            return adaptersMap[adapter.id]!!
        }

        // Null when no adapters are stored, which selects the second log message.
        val adaptersList = adaptersMap.entries.takeIf { it.size > 0 }
            ?.joinToString {
                it.key
            }

        logger.v(
            "New context created with context ID = ${adapter.id} " +
                    if (adaptersList != null) "with adapters already in memory $adaptersList"
                    else " No other adapters in memory"
        )

        // Also remove base context if contains one with given id.
        baseContexts.remove(adapter.id)

        // Save adapter.
        adaptersMap[adapter.id] = adapter
        return adapter
    }

    override fun removeContext(adapter: DzAdapter) {
        logger.v("Removing context created with adapter ID = ${adapter.id}")

        // Looks up by id, so it destroys the stored adapter for that id even when that is a
        // different instance from the argument. An unknown id only logs.
        adaptersMap[adapter.id]?.onDestroy()
        adaptersMap.remove(adapter.id)
    }

    override fun removeContext(id: String) {
        logger.v("Removing context created with context ID = $id")

        adaptersMap[id]?.onDestroy()
        adaptersMap.remove(id)
    }

    override fun removeBaseContext(id: String) {
        logger.v("Removing base context with context ID = $id")

        // onDestroy runs before the entry is removed; an unknown id does nothing beyond the log.
        baseContexts[id]?.onDestroy()
        baseContexts.remove(id)
    }

    override fun playerContexts(): List<DzAdapter> {
        return adaptersMap.values.toList()
    }

    override fun getBaseContexts(): List<BaseContext> {
        return baseContexts.values.toList()
    }

    override fun getSessionId(): String {
        return sessionManager.currentSession().id
    }


    override fun generateEvent(name: String, payload: Map<String, Any>) {
        sendMessage(customMetadata.customEvent(name, payload))
    }

    override fun setMetadata(metadata: Map<String, Any>) {
        // Stored in two places: getMetadata reads customMetadata, while eventManager keeps its own
        // copy; clearMetadata clears both.
        customMetadata.setCustomMetadata(metadata)
        eventManager.setGlobalCustomMetadata(metadata)
    }

    override fun getMetadata(): Map<String, Any> {
        return customMetadata.getCustomMetadata()
    }

    override fun clearMetadata() {
        customMetadata.clearCustomMetadata()
        eventManager.clearGlobalCustomMetadata()
    }

    override fun isInitialized(): Boolean {
        return isInitialized
    }

    override fun clear() {
        logger.v("Clear all contexts")

        // Adapters are destroyed while the Koin container is still running, and shutdown follows.
        adaptersMap.forEach {
            it.value.onDestroy()
        }

        SdkKoin.shutdown()
    }

    /**
     * Falls back to 1.0.0 when the metadata store has no version entry.
     */
    override fun getVersion(): String = metaDataStore.get(MetaData.Type.DZ_SDK_VERSION) ?: "1.0.0"

    /**
     * Each call returns a new wrapper around the same clientEvent flow.
     */
    override fun getSdkEvents(): CSharedFlow<SdkEvent<*>> = clientEvent.wrap()

    /**
     * Internal events and custom events both go through addAndDispatch on the event manager.
     */
    internal fun sendMessage(event: Event) =
        eventManager.addAndDispatch(event)

}

/**
 * Every call runs init on the same Pritenix object and returns it.
 */
fun pritenix(init: Pritenix.() -> Unit): Pritenix {
    init(Pritenix)
    return Pritenix
}
