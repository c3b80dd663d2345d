/*
 * Keeps preference values in memory, in a map keyed by each type's string value.
 */
package io.pritenix.sdk.data.memory

import io.pritenix.sdk.model.Preference

class PreferenceStore {

    private val store = HashMap<String, Any?>()

    fun put(pf: Preference) {
        store[pf.key.value] = pf.value
    }

    fun reset(key: Preference.Type) {
        store.remove(key.value)
    }

    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(type: Preference.Type): T? {
        // A missing key gives null; because T is erased, a value of the wrong type is not caught
        // here.
        return store[type.value] as? T
    }

    fun clear() {
        store.clear()
    }
}
