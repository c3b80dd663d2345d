/*
 * Public SDK contract, implemented by the Pritenix object. init and clear bound the lifecycle, the
 * context methods manage player adapters and base contexts by id, and the remaining methods cover
 * metadata, custom events, the session id and an event stream.
 */
package io.pritenix.sdk

import kotlinx.coroutines.flow.SharedFlow

interface Sdk {
    fun getVersion(): String
    /**
     * Pritenix overrides this with a CSharedFlow return type, which the language allows only
     * because CSharedFlow is a SharedFlow subtype.
     */
    fun getSdkEvents(): SharedFlow<SdkEvent<*>>
    fun getBaseContexts(): List<BaseContext>
    fun isInitialized(): Boolean
    /**
     * Values are non-null here, as in setMetadata.
     */
    fun getMetadata(): Map<String, Any>
    fun getSessionId(): String
    fun init(config: Config)
    fun createBaseContext(): BaseContext
    /**
     * May return an adapter already registered under the same id instead of the argument.
     */
    fun createContext(adapter: DzAdapter): DzAdapter
    fun removeContext(adapter: DzAdapter)
    fun removeContext(id: String)
    fun removeBaseContext(id: String)
    fun playerContexts(): List<DzAdapter>
    fun generateEvent(name: String, payload: Map<String, Any>)
    fun setMetadata(metadata: Map<String, Any>)
    fun clearMetadata()
    fun clear()
}
