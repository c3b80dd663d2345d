package io.pritenix.example

import android.os.Looper
import android.provider.Settings
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import io.pritenix.sdk.AppContextInitializer
import io.pritenix.sdk.Config
import io.pritenix.sdk.Pritenix
import io.pritenix.sdk.exoplayer.createContext
import java.time.Duration
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A short app flow with Robolectric as its Android host: it starts the SDK as androidx.startup
 * would, tracks an ExoPlayer through a short playback, sends a custom event and removes the
 * context. Settings: -Dpritenix.apiUrl (default http://127.0.0.1:8787), -Dpritenix.configId
 * (default demo).
 */
@RunWith(RobolectricTestRunner::class)
class ExampleApp {

    /** Lets the app's main looper run for about [ms], or until [until], its clock kept with the real one. */
    private fun runLooper(ms: Long, until: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + ms
        var last = System.currentTimeMillis()
        do {
            Thread.sleep(20)
            val now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
            last = now
        } while (now < end && !until())
    }

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "example-device")

        // What androidx.startup does with the two initializers in the manifests
        AppContextInitializer().create(app)
        io.pritenix.sdk.openmeasurement.AppContextInitializer().create(app)

        Pritenix.getSdkEvents().watch { println("SDK event: $it") }
        runLooper(0)
        val apiUrl = System.getProperty("pritenix.apiUrl", "http://127.0.0.1:8787")
        Pritenix.init(Config.build(System.getProperty("pritenix.configId", "demo")) { apiUrl(apiUrl) })
        runLooper(15_000) { Pritenix.isInitialized() }
        check(Pritenix.isInitialized()) { "The SDK did not start: is the backend running at $apiUrl?" }

        val player = ExoPlayer.Builder(app).build().apply { mediaDurationMs = 4_000 }
        val adapter = Pritenix.createContext(player)
        player.setMediaItem(
            MediaItem.Builder()
                .setUri("https://cdn.example/clip.mp4")
                .setMimeType("video/mp4")
                .setMediaId("clip-1")
                .setMediaMetadata(MediaMetadata.Builder().setTitle("Example clip").build())
                .build()
        )
        player.prepare()
        player.play()
        runLooper(1_500)
        player.pause()
        runLooper(500)
        player.play()
        runLooper(10_000) { !player.isPlaying }
        println("Played to ${player.currentPosition} ms of ${player.duration} ms")

        Pritenix.generateEvent("example_done", mapOf("title" to "Example clip"))
        Pritenix.removeContext(adapter)
        runLooper(1_000)
    }
}

fun main() {
    System.setProperty("robolectric.usePreinstrumentedJars", "false")
    val result = JUnitCore.runClasses(ExampleApp::class.java)
    result.failures.forEach { println(it.trace) }
    println(if (result.wasSuccessful()) "Example finished." else "Example failed.")
    // Robolectric's looper thread outlives the run: end the process here.
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
