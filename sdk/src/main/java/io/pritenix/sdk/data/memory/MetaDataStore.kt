/*
 * Keeps metadata values keyed by their type's value string, with no filtering. Put overwrites any
 * earlier value, and removing a type that is not present changes nothing.
 */
package io.pritenix.sdk.data.memory

import io.pritenix.sdk.model.MetaData

class MetaDataStore {
    private val store = hashMapOf<String, Any>()

    fun put(md: MetaData) {
        store[md.type.value] = md.data
    }
    fun remove(md: MetaData) = store.remove(md.type.value)
    fun remove(list: List<MetaData.Type>) = list.forEach {
        store.remove(it.value)
    }

    /**
     * Returns the built MetaData so the caller can pass it on.
     */
    fun put(type: MetaData.Type, data: Any) = MetaData(type, data).also {
        store[type.value] = data
    }

    fun <T> get(metadata: MetaData.Type) = store[metadata.value] as? T

    /**
     * Exposes the live map, not a copy.
     */
    fun getAll() = store

    fun clear() = store.clear()
}
