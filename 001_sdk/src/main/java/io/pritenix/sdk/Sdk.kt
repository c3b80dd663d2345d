package io.pritenix.sdk

import kotlinx.coroutines.flow.SharedFlow

interface Sdk {
    val version: String
    val sdkEvents: SharedFlow<SdkEvent<*>>
    val baseContexts: List<BaseContext>
    val isInitialized: Boolean
    /**
     * Values are non-null here, while setMetadata accepts nullable values.
     */
    val metadata: Map<String, Any>
    val sessionId: String
    fun init(config: Config)
    fun createBaseContext(): BaseContext
    fun createContext(adapter: DzAdapter): DzAdapter
    /**
     * One overload removes by adapter and the other by id. removeBaseContext handles base
     * contexts.
     */
    fun removeContext(adapter: DzAdapter)
    fun removeContext(id: String)
    fun removeBaseContext(id: String)
    fun playerContexts(): List<DzAdapter>
    fun generateEvent(name: String, payload: Map<String, Any>)
    fun setMetadata(metadata: Map<String, Any?>)
    fun clearMetadata()
    fun clear()
}
