/*
 * A Robolectric test that the log level given in a Config is applied to the shared logger, and
 * that a later init without one changes it again.
 */
package io.pritenix.sdk

import io.pritenix.sdk.logs.LogLevel
import io.pritenix.sdk.logs.logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LogLevelTest {

    @Test
    fun `the config's log level reaches the logger`() {
        val backend = TestHost.backend()
        TestHost.startApp()
        val sdkEvents = TestHost.sdkEvents()
        ShadowLog.clear()
        Pritenix.init(Config.build("demo") { apiUrl(backend.url); logLevel(LogLevel.VERBOSE) })
        // With VERBOSE set, the init call logs its config id under the PritenixSDK tag.
        assertTrue(ShadowLog.getLogsForTag("PritenixSDK").any { it.msg == "Pritenix init called with config ID = demo" })
        TestHost.waitUntil { sdkEvents.size == 1 }

        // This second init sets no log level. Afterwards neither an error nor a verbose line is
        // logged, so the level this leaves in place logs nothing.
        Pritenix.init(Config.build("demo") { apiUrl(backend.url) })
        TestHost.waitUntil { sdkEvents.size == 2 }
        ShadowLog.clear()
        logger.e("an error")
        logger.v("a verbose line")
        assertEquals(emptyList<Any>(), ShadowLog.getLogsForTag("PritenixSDK"))
        backend.stop()
    }
}
