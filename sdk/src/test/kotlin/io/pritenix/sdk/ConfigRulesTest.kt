/*
 * Robolectric tests that start the SDK against a local backend and check how the fetched
 * configuration governs it. An unknown id ends in an error and no traffic. Events made before init
 * are held and later sent in order. An event the config leaves out is dropped. Server time is
 * still synced when the geo endpoint is null. Each test builds its own backend and stops it at the
 * end.
 */
package io.pritenix.sdk

import com.sun.net.httpserver.HttpServer
import io.pritenix.sdk.TestHost.received
import io.pritenix.sdk.TestHost.type
import io.pritenix.sdk.TestHost.with
import io.pritenix.sdk.TestHost.without
import io.pritenix.sdk.data.memory.ServerTimeOffsetPersistence
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnknownConfigTest {

    @Test
    fun `an unknown configuration id gives SdkError and sends nothing`() {
        val backend = TestHost.backend()
        TestHost.startApp()
        val sdkEvents = TestHost.sdkEvents()

        // TestHost.backend writes a config file only under its configId, "demo" by default, and
        // the test expects "unknown" to find none.
        Pritenix.init(Config.build("unknown") { apiUrl(backend.url) })
        TestHost.waitUntil { sdkEvents.isNotEmpty() }
        // This event comes after the failure, and the 500 ms idle gives it time to reach the
        // backend if it were going to be sent.
        Pritenix.generateEvent("later", mapOf("n" to 1))
        TestHost.idle(500)

        // single() also fails unless exactly one SDK event was emitted.
        assertTrue(sdkEvents.single() is SdkEvent.SdkError)
        assertFalse(Pritenix.isInitialized())
        assertEquals(emptyList<Any>(), backend.events)
        backend.stop()
    }
}

@RunWith(RobolectricTestRunner::class)
class PendingEventsTest {

    @Test
    fun `events made before the config arrives wait for it, then go out in order in one batch`() {
        val backend = TestHost.backend()
        TestHost.startApp()
        val sdkEvents = TestHost.sdkEvents()
        Pritenix.generateEvent("first", mapOf("n" to 1))
        Pritenix.generateEvent("second", mapOf("n" to 2))
        // A 300 ms idle with no config yet shows that nothing is sent early.
        TestHost.idle(300)
        assertEquals(emptyList<Any>(), backend.events)

        Pritenix.init(Config.build("demo") { apiUrl(backend.url) })
        // Three events are expected: the two queued custom events plus pritenix_loaded.
        TestHost.waitUntil { sdkEvents.isNotEmpty() && backend.events.size == 3 }

        // Names given to generateEvent arrive with a "custom_" prefix, and the queued events
        // precede the loaded event.
        assertEquals(listOf("custom_first", "custom_second", "pritenix_loaded"), backend.events.map { it.type() })
        val session = Pritenix.getSessionId()
        // An event id is the session id, "_00." and a five-digit count from 1, so the queued
        // events took counts 1 and 2 and the loaded event took 3, as in "<session>_00.00003".
        assertEquals(listOf("${session}_00.00001", "${session}_00.00002", "${session}_00.00003"),
            backend.events.map { it.getValue("event_id").jsonPrimitive.content })
        backend.stop()
    }
}

@RunWith(RobolectricTestRunner::class)
class DisabledEventTest {

    @Test
    fun `an event the config does not enable is not sent`() {
        // The "quiet" config is the demo config with pritenix_loaded removed from every datapoints
        // array.
        val backend = TestHost.backend("quiet") { it.without("pritenix_loaded") }
        TestHost.startApp()
        val sdkEvents = TestHost.sdkEvents()

        Pritenix.init(Config.build("quiet") { apiUrl(backend.url) })
        TestHost.waitUntil { sdkEvents.isNotEmpty() }
        Pritenix.generateEvent("marker", mapOf("n" to 1))
        // Once the marker has arrived, a list holding only the marker shows that pritenix_loaded
        // was never sent.
        TestHost.waitUntil { backend.received("custom_marker").isNotEmpty() }

        assertEquals(listOf("custom_marker"), backend.events.map { it.type() })
        backend.stop()
    }
}

@RunWith(RobolectricTestRunner::class)
class TimeSyncTest {

    @Test
    fun `with no geo endpoint the server time is still synced, half the round trip added`() {
        // a server an hour ahead that reads its clock halfway through a 400 ms answer
        val time = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // The handler reads its clock an hour ahead after 200 ms and answers after another 200 ms.
        // Adding half the 400 ms round trip to that reading gives t0 + 400 + 3,600,000, against an
        // arrival at t0 + 400, so the offset comes to about 3,600,000 ms.
        time.createContext("/") { exchange ->
            Thread.sleep(200)
            val body = """{"epoch_millis":${System.currentTimeMillis() + 3_600_000}}""".toByteArray()
            Thread.sleep(200)
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        time.start()
        // ip_api set to JsonNull leaves no geo endpoint, and server_ts points at the local time
        // server.
        val backend = TestHost.backend { config ->
            val endpoints = config.getValue("endpoints").jsonObject + mapOf("ip_api" to JsonNull,
                "server_ts" to JsonPrimitive("http://127.0.0.1:${time.address.port}/"))
            config.with("endpoints", JsonObject(endpoints))
        }

        TestHost.startSdk(backend)

        // The 150 ms delta absorbs scheduling jitter around the two sleeps.
        assertEquals(3_600_000.0, ServerTimeOffsetPersistence.getServerTimeOffset().toDouble(), 150.0)
        time.stop(0)
        backend.stop()
    }
}
