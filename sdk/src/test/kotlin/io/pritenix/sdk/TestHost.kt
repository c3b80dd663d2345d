package io.pritenix.sdk

import android.app.Application
import android.os.Looper
import android.provider.Settings
import io.pritenix.backend.Backend
import java.io.File
import java.nio.file.Files
import java.time.Duration
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What the tests' host provides: the backend stand-in on a free loopback port, with the shipped
 * data or a changed copy of its demo config, the device's settings, and a pump for the main looper.
 */
object TestHost {
    private val data = File(System.getProperty("basedir") ?: ".", "../stubs/data")

    fun backend(configId: String = "demo", change: (JsonObject) -> JsonObject = { it }): Backend {
        val dir = Files.createTempDirectory("backend").toFile()
        data.copyRecursively(dir)
        val demo = Json.parseToJsonElement(File(dir, "config/demo.json").readText()).jsonObject
        File(dir, "config/$configId.json").writeText(change(demo).toString())
        return Backend(0, dir).start()
    }

    /** Sets what the device provides, then starts the SDK as androidx.startup does. */
    fun startApp(): Application {
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "android-id-1")
        Settings.Secure.putString(app.contentResolver, "advertising_id", "ad-id-1")
        AppContextInitializer().create(app)
        return app
    }

    /** Starts the app and the SDK against [backend] and waits for SdkInit, once a process. */
    fun startSdk(backend: Backend, configId: String = "demo") {
        if (Pritenix.isInitialized()) return
        startApp()
        val sdkEvents = sdkEvents()
        Pritenix.init(Config.build(configId) { apiUrl(backend.url) })
        waitUntil { sdkEvents.isNotEmpty() }
        check(sdkEvents.single() is SdkEvent.SdkInit)
    }

    /** Collects the SDK's events, subscribed before the call returns. */
    fun sdkEvents(): MutableList<SdkEvent<*>> {
        val events = mutableListOf<SdkEvent<*>>()
        Pritenix.getSdkEvents().watch { events.add(it) }
        idle(0)
        return events
    }

    /** Lets the main looper run for about [ms], its clock kept with the real one. */
    fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        var last = System.currentTimeMillis()
        do {
            Thread.sleep(20)
            val now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
            last = now
        } while (now < end)
    }

    fun waitUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            idle(0)
        }
    }

    /** The config without the named event, metadata or flux data point. */
    fun JsonObject.without(name: String): JsonObject {
        val points = getValue("datapoints").jsonObject
        fun JsonArray.drop() = JsonArray(filter {
            (it as? JsonObject)?.get("name")?.jsonPrimitive?.contentOrNull != name && it != JsonPrimitive(name)
        })
        return with("datapoints", JsonObject(points.mapValues { it.value.jsonArray.drop() }))
    }

    fun JsonObject.with(key: String, value: JsonElement) = JsonObject(this + (key to value))

    fun JsonObject.type(): String? = get("event")?.jsonObject?.get("type")?.jsonPrimitive?.contentOrNull

    fun JsonObject.text(map: String, key: String): String? =
        get(map)?.jsonObject?.get(key)?.jsonPrimitive?.contentOrNull

    fun Backend.received(type: String): List<JsonObject> = events.filter { it.type() == type }

    /**
     * The events of one context, in the order they were made. Batches can arrive out of order, so
     * this first waits until the event counts received have no gap.
     */
    fun Backend.eventsOf(containerId: String): List<JsonObject> {
        waitUntil { events.map { it.text("event_id")!!.substringAfterLast('.').toInt() }.let { it.size == (it.maxOrNull() ?: 0) } }
        return events.filter { it.text("custom", "container_id") == containerId }.sortedBy { it.text("event_id") }
    }

    fun JsonObject.text(key: String): String? = get(key)?.jsonPrimitive?.contentOrNull

    fun JsonObject.metric(key: String): Double? = text("event", "metrics", key)?.toDouble()

    fun JsonObject.attribute(key: String): String? = text("event", "attributes", key)

    fun JsonObject.text(map: String, inner: String, key: String): String? =
        get(map)?.jsonObject?.get(inner)?.jsonObject?.get(key)?.jsonPrimitive?.contentOrNull
}
