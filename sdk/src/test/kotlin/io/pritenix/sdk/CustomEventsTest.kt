/*
 * Robolectric tests of custom events, metadata and base contexts as they reach the backend,
 * including the fields every posted event carries. The CustomEventsTest cases share one lazily
 * started backend. TestHost.startSdk returns early once the SDK is initialized, so both cases run
 * against the same SDK and session. The two config tests below each remove one datapoint and start
 * their own backend.
 */
package io.pritenix.sdk

import io.pritenix.sdk.TestHost.received
import io.pritenix.sdk.TestHost.text
import io.pritenix.sdk.TestHost.without
import io.pritenix.sdk.device.Device
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Reads a top-level field as plain text, and throws if the key is absent.
 */
private fun JsonObject.field(key: String) = getValue(key).jsonPrimitive.content

@RunWith(RobolectricTestRunner::class)
class CustomEventsTest {

    private val backend = shared

    companion object {
        /**
         * This backend is created on first use and is never stopped here, because the second test
         * reuses it with the already initialized SDK.
         */
        private val shared by lazy { TestHost.backend() }
    }

    @Test
    fun `custom events and metadata reach the backend, with the fields every event carries`() {
        TestHost.startSdk(backend)

        Pritenix.generateEvent("share", mapOf("item" to "a1"))
        Pritenix.setMetadata(mapOf("plan" to "gold"))
        assertEquals("gold", Pritenix.getMetadata()["plan"])
        Pritenix.generateEvent("buy", mapOf("sku" to "b2"))
        // The two events may arrive in separate batches, so the test waits for both.
        TestHost.waitUntil { backend.received("custom_buy").isNotEmpty() && backend.received("custom_share").isNotEmpty() }
        Pritenix.clearMetadata()
        assertEquals(emptyMap<String, Any>(), Pritenix.getMetadata())
        Pritenix.generateEvent("after_clear", mapOf("k" to "v"))
        TestHost.waitUntil { backend.received("custom_after_clear").isNotEmpty() }
        // After clearMetadata, the custom map holds only the event's own key and no longer holds
        // "plan".
        val afterClear = backend.received("custom_after_clear").single().getValue("custom").jsonObject
        assertEquals(setOf("k"), afterClear.keys)

        val share = backend.received("custom_share").single()
        assertEquals("a1", share.text("custom", "item"))
        val buy = backend.received("custom_buy").single()
        assertEquals("b2", buy.text("custom", "sku"))
        // Metadata set before an event is merged into that event's custom map next to its own
        // fields.
        assertEquals("gold", buy.text("custom", "plan"))

        val session = Pritenix.getSessionId()
        val ids = backend.events.map { it.field("event_id") }.sorted()
        // Sorted ids must run from 1 with no gap: four events give "<session>_00.00001" through
        // "_00.00004". The fixed width keeps the string sort in numeric order.
        assertEquals(ids.indices.map { "${session}_00.%05d".format(it + 1) }, ids)
        for (event in backend.events) {
            assertEquals("demo-customer", event.field("customer_code"))
            assertEquals("demo", event.field("configuration_id"))
            assertEquals("pritenix-android", event.field("connector_list"))
            assertEquals(session, event.text("user_details", "app_session_id"))
            assertNotNull(event.text("user_details", "app_session_start_ts_ms"))
            assertNotNull(event.text("user_details", "user_agent"))
            assertEquals(Pritenix.getVersion(), event.text("page", "dz_sdk_version"))
        }
        // The backend listens on loopback, so the client IP it records is 127.0.0.1.
        assertEquals("127.0.0.1", buy.text("user_details", "client_ip"))
        assertEquals("4.1.20-alpha2", Pritenix.getVersion())
        assertSame(Pritenix, pritenix { })
        // Device.randomId returns the ANDROID_ID that startApp put into secure settings.
        assertEquals("android-id-1", runBlocking { Device.randomId() })
    }

    @Test
    fun `a base context sends its events with its id and its own metadata, and is listed until removed`() {
        TestHost.startSdk(backend)

        val context = Pritenix.createBaseContext()
        assertEquals(listOf(context), Pritenix.getBaseContexts())
        context.setMetadata(mapOf("screen" to "home"))
        assertEquals(mapOf("screen" to "home"), context.getMetadata())
        // The Int 1 is sent and read back as the text "1".
        context.generateEvent("tap", mapOf("x" to 1))
        TestHost.waitUntil { backend.received("custom_tap").isNotEmpty() }
        context.clearMetadata()
        assertEquals(emptyMap<String, Any>(), context.getMetadata())

        val tap = backend.received("custom_tap").single()
        // The context's id is added to the custom map as container_id.
        assertEquals(context.id, tap.text("custom", "container_id"))
        assertEquals("home", tap.text("custom", "screen"))
        assertEquals("1", tap.text("custom", "x"))

        Pritenix.removeBaseContext(context.id)
        assertEquals(emptyList<BaseContext>(), Pritenix.getBaseContexts())
    }
}

@RunWith(RobolectricTestRunner::class)
class NoCustomEventsConfigTest {

    @Test
    fun `without custom_events_all no custom event is sent`() {
        val backend = TestHost.backend("no-custom-events") { it.without("custom_events_all") }
        TestHost.startSdk(backend, "no-custom-events")
        Pritenix.generateEvent("share", mapOf("item" to "a1"))
        // Events from a base context are dropped too.
        Pritenix.createBaseContext().generateEvent("tap", mapOf("x" to 1))
        TestHost.idle(500)

        // Only the loaded event reaches the backend.
        assertEquals(listOf("pritenix_loaded"), backend.events.map { it.getValue("event").jsonObject.field("type") })
        backend.stop()
    }
}

@RunWith(RobolectricTestRunner::class)
class NoCustomMetadataConfigTest {

    @Test
    fun `without custom_metadata_all custom is sent empty`() {
        val backend = TestHost.backend("no-custom-metadata") { it.without("custom_metadata_all") }
        TestHost.startSdk(backend, "no-custom-metadata")
        Pritenix.setMetadata(mapOf("plan" to "gold"))
        Pritenix.generateEvent("share", mapOf("item" to "a1"))
        TestHost.waitUntil { backend.received("custom_share").isNotEmpty() }

        // an empty map is left out of the JSON
        assertEquals(null, backend.received("custom_share").single()["custom"])
        backend.stop()
    }
}
