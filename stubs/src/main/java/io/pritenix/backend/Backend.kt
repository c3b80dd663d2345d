// Stand-in for the SDK's backend: a small working server on loopback (JDK HttpServer).
// It serves each configuration as <data>/config/<configuration_id>.json (404 for an unknown id;
// endpoint values given as paths are answered with this server's own address), records and prints
// the events posted to the ingest endpoint, tells the server time, and looks the caller's address
// up in <data>/geo.json. As the OM SDK's host would, it also serves the OMID stand-in's placeholder
// script.
package io.pritenix.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class Backend(private val requestedPort: Int, private val dataDir: File) {

    private lateinit var server: HttpServer
    private val received = mutableListOf<JsonObject>()

    val port: Int get() = server.address.port
    val url: String get() = "http://127.0.0.1:$port"

    /** Every event received so far, in the order they arrived. */
    val events: List<JsonObject> get() = synchronized(received) { received.toList() }

    fun start(): Backend {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0)
        server.createContext("/beacon/v2/config") { handle(it) { config(it) } }
        server.createContext(EVENTS_PATH) { handle(it) { ingest(it) } }
        server.createContext(TIME_PATH) { handle(it) { 200 to buildJsonObject { put("epoch_millis", System.currentTimeMillis()) } } }
        server.createContext(GEO_PATH) { handle(it) { geo(it) } }
        server.createContext(OM_SCRIPT_PATH) {
            reply(it, 200, "application/javascript", javaClass.getResourceAsStream("/omsdk_v1.js")!!.readBytes())
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange, answer: () -> Pair<Int, JsonElement>) {
        val (status, body) = try {
            answer()
        } catch (e: Exception) {
            400 to buildJsonObject { put("error", e.message ?: e.toString()) }
        }
        reply(exchange, status, "application/json", body.toString().toByteArray())
    }

    private fun reply(exchange: HttpExchange, status: Int, contentType: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", contentType)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun config(exchange: HttpExchange): Pair<Int, JsonElement> {
        val id = query(exchange)["configuration_id"].orEmpty()
        val file = File(dataDir, "config/$id.json")
        if (id.isEmpty() || id.contains('/') || !file.isFile) {
            return 404 to buildJsonObject { put("error", "unknown configuration_id '$id'") }
        }
        val config = Json.parseToJsonElement(file.readText()).jsonObject
        val endpoints = config["endpoints"]?.jsonObject ?: JsonObject(emptyMap())
        val served = JsonObject(endpoints.mapValues { (_, value) ->
            val path = (value as? JsonPrimitive)?.contentOrNull
            if (path != null && path.startsWith("/")) JsonPrimitive(url + path) else value
        })
        return 200 to JsonObject(config + ("endpoints" to served))
    }

    private fun ingest(exchange: HttpExchange): Pair<Int, JsonElement> {
        val posted = Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonArray
        val replies = posted.map { element ->
            val event = element.jsonObject
            synchronized(received) { received.add(event) }
            println(describe(event))
            buildJsonObject {
                put("event_id", event["event_id"]?.jsonPrimitive?.contentOrNull)
                put("status_code", "201")
                put("status", "created")
            }
        }
        return 200 to buildJsonObject {
            put("has_errors", "false")
            put("item_count", replies.size.toString())
            put("status_code", "200")
            put("items", JsonArray(replies))
            put("status", "ok")
        }
    }

    private fun geo(exchange: HttpExchange): Pair<Int, JsonElement> {
        val address = exchange.remoteAddress.address.hostAddress
        val table = Json.parseToJsonElement(File(dataDir, "geo.json").readText()).jsonObject
        val entry = table[address]?.jsonObject
            ?: return 404 to buildJsonObject { put("status", "fail"); put("query", address) }
        return 200 to JsonObject(entry + mapOf("status" to JsonPrimitive("success"), "query" to JsonPrimitive(address)))
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }.associate {
            val (key, value) = it.split('=', limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun describe(event: JsonObject): String {
        fun text(map: String, key: String) = event[map]?.jsonObject?.get(key)?.jsonPrimitive?.contentOrNull
        val type = event["event"]?.jsonObject?.get("type")?.jsonPrimitive?.contentOrNull
        return "event ${event["event_id"]?.jsonPrimitive?.contentOrNull} $type" +
                (text("video", "media_type")?.let { " media_type=$it" } ?: "") +
                (text("custom", "container_id")?.let { " container_id=$it" } ?: "")
    }

    companion object {
        const val EVENTS_PATH = "/beacon/v2/events"
        const val TIME_PATH = "/beacon/v2/time"
        const val GEO_PATH = "/beacon/v2/geo"
        const val OM_SCRIPT_PATH = "/projects/omsdk-app-1.5.2/omsdk-v1.js"

        /** Settings: -Dbackend.port (default 8787) and -Dbackend.data (default stubs/data). */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = System.getProperty("backend.port", "8787").toInt()
            val data = File(System.getProperty("backend.data", "stubs/data"))
            val backend = Backend(port, data).start()
            println("Backend stand-in listening on ${backend.url}, data in ${data.absolutePath}")
        }
    }
}
