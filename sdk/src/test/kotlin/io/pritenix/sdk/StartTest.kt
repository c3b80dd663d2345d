/*
 * Robolectric tests of SDK start-up and of the helpers it uses. A full init against the local
 * backend must send pritenix_loaded with device, network and session fields and emit SdkInit. A
 * later event must carry the geo answer. Another test covers full screen and foldable detection
 * from Android state. The last test covers Config.build rejecting an empty id or api url.
 */
package io.pritenix.sdk

import android.app.Activity
import android.content.pm.PackageManager
import android.view.WindowManager
import io.pritenix.sdk.TestHost.received
import io.pritenix.sdk.TestHost.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as Qualifiers

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun `init fetches the config, syncs geo and time, sends pritenix_loaded and emits SdkInit`() {
        val backend = TestHost.backend()
        TestHost.startApp()
        val sdkEvents = TestHost.sdkEvents()

        Pritenix.init(Config.build("demo") { apiUrl(backend.url) })
        // The test waits both for the SDK event and for the loaded event to reach the backend.
        TestHost.waitUntil { sdkEvents.isNotEmpty() && backend.received("pritenix_loaded").isNotEmpty() }

        assertTrue(sdkEvents.single() is SdkEvent.SdkInit)
        assertTrue(Pritenix.isInitialized())
        val loaded = backend.received("pritenix_loaded").single()
        // toString on a JSON string keeps its quotes, so they are trimmed.
        assertEquals("demo-customer", loaded["customer_code"]!!.toString().trim('"'))
        assertEquals("android-id-1", loaded.text("device", "device_id"))
        assertEquals("ad-id-1", loaded.text("device", "advertising_id"))
        // The opt-out flag arrives as the text "false".
        assertEquals("false", loaded.text("device", "ad_tracking_opt_out"))
        assertNotNull(loaded.text("network", "mobile_connection"))
        assertEquals(Pritenix.getSessionId(), loaded.text("user_details", "app_session_id"))
        assertNotNull(loaded.text("user_details", "user_agent"))

        // the geo answer came before SdkInit, so the next event carries it
        Pritenix.generateEvent("after_geo", mapOf("n" to 1))
        TestHost.waitUntil { backend.received("custom_after_geo").isNotEmpty() }
        val next = backend.received("custom_after_geo").single()
        // Country, client IP and ASN come from the backend's geo answer for the loopback client.
        assertEquals("Portugal", next.text("geo_location", "country"))
        assertEquals("127.0.0.1", next.text("user_details", "client_ip"))
        assertEquals("AS64512 Loopback Network", next.text("network", "asn"))
        backend.stop()
    }

    @Test
    @Qualifiers(qualifiers = "sw600dp-large")
    fun `full screen is read from an activity's window, and a large device with a hinge is foldable`() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE, true)
        assertTrue(DeviceTypeDetector(app).isFoldable())

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A fresh activity is not full screen until FLAG_FULLSCREEN is added to its window.
        assertFalse(activity.isFullScreen())
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        assertTrue(activity.isFullScreen())
        // An Application has no window, and the test expects it never to report full screen.
        assertFalse(app.isFullScreen())
    }

    @Test
    fun `a config needs an id and an api url`() {
        assertThrows(IllegalArgumentException::class.java) { Config.build("") }
        // A non-empty id with an empty api url is rejected as well.
        assertThrows(IllegalArgumentException::class.java) { Config.build("demo") { apiUrl("") } }
    }
}
