/*
 * Checks that ServiceUseCase fetches the OM script text from the URL it is given, and returns an
 * empty string when nothing answers there.
 */
package io.pritenix.sdk.openmeasurement

import io.pritenix.backend.Backend
import io.pritenix.sdk.TestHost
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServiceUseCaseTest {

    @Test
    fun `the OM script is fetched from the host it is pointed at`() {
        val backend = TestHost.backend()
        val script = javaClass.getResource("/omsdk_v1.js")!!.readText()
        assertEquals(script, runBlocking { ServiceUseCase(backend.url + Backend.OM_SCRIPT_PATH).getServiceContent() })
        backend.stop()
    }

    @Test
    fun `the OM script fetch gives an empty text when its host cannot be reached`() {
        // Binding port 0 picks a free port, and closing the socket at once leaves nothing
        // listening on it.
        val port = ServerSocket(0).use { it.localPort }
        assertEquals("", runBlocking { ServiceUseCase("http://127.0.0.1:$port/omsdk-v1.js").getServiceContent() })
    }
}
