/*
 * Holds flux values keyed by their type's value string; a later put for the same type replaces the
 * earlier value.
 */
package io.pritenix.sdk.data.memory

import io.pritenix.sdk.model.FluxData
import io.pritenix.sdk.model.ignoreIfZero

class FluxDataStore {
    private val store = hashMapOf<String, Any>()

    fun put(fd: FluxData) {
        // zero values of types in ignoreIfZero are not stored
        if (ignoreIfZero.contains(fd.type) && (fd.data == 0L || fd.data == 0 || fd.data == 0.0f))
            return
        store[fd.type.value] = fd.data
    }

    fun <T> get(type: FluxData.Type): T? {
        return store[type.value] as? T
    }

    fun clear(type: FluxData.Type) :Any? {
       return store.remove(type.value)
    }

    /**
     * Returns the live map, not a copy.
     */
    fun getAll() = store

    fun clear() =store.clear()

    /**
     * Merged entries skip the ignoreIfZero check that put applies.
     */
    fun merge(data: HashMap<String, Any>) {
        data.forEach {
            store[it.key] = it.value
        }
    }
}
