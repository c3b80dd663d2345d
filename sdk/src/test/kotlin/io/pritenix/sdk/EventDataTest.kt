/*
 * Unit tests of the steps event data passes through before posting: resetting values in
 * FluxDataStore, a round trip of mixed values through AnySerializer, and draining SafeList while
 * another thread adds to it.
 */
package io.pritenix.sdk

import io.pritenix.sdk.data.memory.FluxDataStore
import io.pritenix.sdk.data.memory.reset
import io.pritenix.sdk.data.memory.to
import io.pritenix.sdk.model.FluxData
import io.pritenix.sdk.utils.AnySerializer
import io.pritenix.sdk.utils.SafeList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

/** What an event's data goes through before it is posted. */
class EventDataTest {

    @Test
    fun `a reset leaves no old value behind, even for a type whose zero is not stored`() {
        val store = FluxDataStore()
        store.put(FluxData.Type.BUFFER_DURATION_CONTENT_MS to 500L)
        store.put(FluxData.Type.STALL_COUNT_CONTENT to 2)
        store.reset(FluxData.Type.BUFFER_DURATION_CONTENT_MS)
        store.reset(FluxData.Type.STALL_COUNT_CONTENT)
        // getAll is keyed by each type's value. After the reset, the buffer duration leaves no
        // entry, while the stall count keeps an entry of 0.
        assertEquals(mapOf(FluxData.Type.STALL_COUNT_CONTENT.value to 0), store.getAll())
    }

    @Test
    fun `values come back from json as they went in`() {
        // The value mixes String, Int, a Long above the Int range, Double, Boolean and a List, and
        // each must keep its type.
        val value = mapOf("title" to "Clip", "n" to 2, "big" to 5_000_000_000L, "rate" to 1.5, "live" to false, "tags" to listOf("a"))
        assertEquals(value, Json.decodeFromString(AnySerializer, Json.encodeToString(AnySerializer, value)))
    }

    @Test
    fun `an item added while the list is pooled is kept for the next pool`() = runBlocking {
        val list = SafeList<Int>()
        val pooled = mutableListOf<Int>()
        val adding = launch(Dispatchers.Default) { repeat(100_000) { list.add(it) } }
        // pooledList is drained repeatedly while a background coroutine adds items, and a last
        // drain after the adds finish picks up the rest.
        while (adding.isActive) pooled.addAll(list.pooledList())
        pooled.addAll(list.pooledList())
        // The sum of all drained pools must equal the 100,000 adds.
        assertEquals(100_000, pooled.size)
    }
}
