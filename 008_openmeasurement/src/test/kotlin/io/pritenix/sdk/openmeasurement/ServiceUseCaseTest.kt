package io.pritenix.sdk.openmeasurement

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServiceUseCaseTest {

    @Test
    fun `the OM script fetch gives an empty text when its host cannot be reached`() {
        assertEquals("", runBlocking { ServiceUseCase().getServiceContent() })
    }
}
