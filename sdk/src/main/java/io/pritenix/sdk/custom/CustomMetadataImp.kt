/*
 * Keeps metadata in a private HashMap: set merges into it, overwriting matching keys, clear
 * empties it, and get returns a toMap copy.
 */
package io.pritenix.sdk.custom

import io.pritenix.sdk.model.Event
import io.pritenix.sdk.model.toEvent

class CustomMetadataImp : CustomMetadata {
    private val customMetadata = HashMap<String, Any>()

    override fun setCustomMetadata(metadata: Map<String,Any>) {
        this.customMetadata.putAll(metadata)
    }

    override fun getCustomMetadata(): Map<String, Any> {
        return customMetadata.toMap()
    }

    override fun clearCustomMetadata() {
        customMetadata.clear()
    }

    override fun customEvent(name: String, payload: Map<String,Any>): Event {
        val data = HashMap(payload)
        // The payload is also merged into the stored map, so later getCustomMetadata calls include
        // its keys; the event gets the payload copy plus the name under CustomEvent.event.
        setCustomMetadata(data)
        return Event.Type.CustomEvent.toEvent(customMetadata = data, metadata = HashMap<String, Any>().apply { put("CustomEvent.event", name) })
    }
}
