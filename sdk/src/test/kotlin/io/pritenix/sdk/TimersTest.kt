/*
 * Robolectric tests of timers driven by the main looper, whose clock advance moves forward by
 * hand. One test covers TimerImp's restart after a stop. The other covers a pending flag's timeout
 * being counted from its latest add.
 */
package io.pritenix.sdk

import android.os.Looper
import io.pritenix.sdk.data.memory.FlagsPersistenceImp
import io.pritenix.sdk.domain.TimerImp
import io.pritenix.sdk.domain.TimerListener
import io.pritenix.sdk.domain.TimerState
import io.pritenix.sdk.model.PendingFlag
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main-looper timers: the routine timer and the pending flags' timeouts. */
@RunWith(RobolectricTestRunner::class)
class TimersTest {

    /**
     * Runs main-looper tasks due within the next ms milliseconds of looper time.
     */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun `the routine timer starts again after a stop`() {
        val states = mutableListOf<TimerState.State>()
        val timer = TimerImp()
        timer.addTimerListener(object : TimerListener {
            override fun onTimerState(state: TimerState) { states.add(state.state) }
        })
        timer.start(100)
        advance(150)
        timer.stop()
        timer.start(100)
        advance(150)
        timer.clear()

        // Each start with a 100 ms period run for 150 ms yields STARTED, one PULSE and STOPPED,
        // and the second cycle repeats that same sequence.
        assertEquals(List(2) { listOf(TimerState.State.STARTED, TimerState.State.PULSE, TimerState.State.STOPPED) }.flatten(), states)
    }

    @Test
    fun `a soft flag added again waits out its new timeout`() {
        val flags = FlagsPersistenceImp()
        runBlocking { flags.addFlag(PendingFlag.GEO) }
        advance(1_500)
        // The flag is added again 1,500 ms after the first add.
        runBlocking { flags.addFlag(PendingFlag.GEO) }
        advance(1_000)
        // One thousand ms after the second add the flag still holds, and 2,000 ms after it the
        // flag is gone, so the timeout counts from the latest add.
        assertTrue(flags.isFlagApplied(PendingFlag.GEO))
        advance(1_000)
        assertFalse(flags.isFlagApplied(PendingFlag.GEO))
    }
}
