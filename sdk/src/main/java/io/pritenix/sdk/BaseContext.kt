/*
 * Contract for a destroyable context with an id, custom metadata handling, and event generation by
 * name.
 */
package io.pritenix.sdk

interface BaseContext {
    val id: String

    fun onDestroy()

    fun getMetadata(): Map<String, Any>
    fun setMetadata(metadata: Map<String, Any>)
    fun clearMetadata()
    fun generateEvent(name: String, payload: Map<String, Any>)
}
