/*
 * Unit tests of StateMachineImp with four content states and allowed moves between them. Each test
 * builds a fresh machine that starts in IDLE, with onEntry recording entries into the other three
 * states. The tests cover refused and repeated transitions, the machine after finish, delivery to
 * a slow collector, and time spent per state.
 */
package io.pritenix.sdk

import io.pritenix.sdk.stateMachine.NoMappingException
import io.pritenix.sdk.stateMachine.StateMachineImp
import io.pritenix.sdk.stateMachine.StateMapping
import io.pritenix.sdk.stateMachine.Transition
import io.pritenix.sdk.stateMachine.timeSync.model.State
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test

class StateMachineTest {

    /**
     * Collects the Transition passed to each onEntry, in order.
     */
    private val entered = mutableListOf<Transition>()

    private val machine = StateMachineImp().apply {
        defineState(StateMapping(State.Content.IDLE, setOf(State.Content.REQUESTED)))
        defineState(StateMapping(State.Content.REQUESTED, setOf(State.Content.PLAYING), onEntry = { entered.add(it) }))
        defineState(StateMapping(State.Content.PLAYING, setOf(State.Content.PAUSED), onEntry = { entered.add(it) }))
        defineState(StateMapping(State.Content.PAUSED, setOf(State.Content.PLAYING), onEntry = { entered.add(it) }))
    }

    @Test
    fun `a transition with no mapping is refused and reported, a repeated state is ignored`() {
        machine.setState(State.Content.PLAYING)
        assertEquals(State.Content.IDLE, machine.currentState)
        // The refused move leaves the state unchanged and is published on errors as a
        // NoMappingException of the old and new state.
        assertEquals(listOf(NoMappingException(State.Content.IDLE, State.Content.PLAYING)), machine.errors.replayCache)

        machine.setState(State.Content.REQUESTED, timestamp = 10)
        // Setting the current state again is ignored, so only the first entry, at timestamp 10, is
        // recorded.
        machine.setState(State.Content.REQUESTED, timestamp = 20)
        assertEquals(listOf(Transition(State.Content.IDLE, State.Content.REQUESTED, timestamp = 10)), entered)

        // After finish, even the mapped REQUESTED to PLAYING move is refused, and the errors
        // replay cache then holds only this newest error.
        machine.finish()
        machine.setState(State.Content.PLAYING)
        assertEquals(State.Content.REQUESTED, machine.currentState)
        assertEquals(listOf(NoMappingException(State.Content.REQUESTED, State.Content.PLAYING)), machine.errors.replayCache)
    }

    @Test
    fun `a collector still busy with one transition gets the ones that follow`() = runBlocking {
        val seen = mutableListOf<State>()
        // UNDISPATCHED subscribes the collector before the first setState, so no transition is
        // missed.
        val collector = launch(start = CoroutineStart.UNDISPATCHED) {
            // The 10 ms delay keeps the collector busy while the later transitions are emitted.
            machine.transitions.collect { delay(10); seen.add(it.newState) }
        }
        machine.setState(State.Content.REQUESTED)
        machine.setState(State.Content.PLAYING)
        machine.setState(State.Content.PAUSED)
        withTimeout(2_000) { while (seen.size < 3) delay(10) }
        collector.cancel()
        assertEquals(listOf(State.Content.REQUESTED, State.Content.PLAYING, State.Content.PAUSED), seen)
    }

    @Test
    fun `state time sums the stays, counts the current stay to now and drops totals under 200 ms`() {
        machine.setState(State.Content.REQUESTED, timestamp = 0)
        machine.setState(State.Content.PLAYING, timestamp = 1_000)
        machine.setState(State.Content.PAUSED, timestamp = 1_500)
        machine.setState(State.Content.PLAYING, timestamp = 1_600)
        machine.setState(State.Content.PAUSED, timestamp = 1_700)

        // PLAYING stays are 1,000 to 1,500 and 1,600 to 1,700, so 500 + 100 = 600.
        assertEquals(600, machine.stateTime(State.Content.PLAYING, 2_000))
        // 100 ms of finished pause count as nothing, the current 300 ms do
        assertEquals(300, machine.stateTime(State.Content.PAUSED, 2_000))
        // At 1,750 the current pause has run only 50 ms, and the expected time is 0.
        assertEquals(0, machine.stateTime(State.Content.PAUSED, 1_750))
    }
}
