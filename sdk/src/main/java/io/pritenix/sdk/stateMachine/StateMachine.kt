/*
 * Contract for a state machine. States are registered with defineState and changed with setState,
 * and accepted changes and errors are exposed as shared flows. stateHistory and stateTime answer
 * questions about the recorded transitions.
 */
package io.pritenix.sdk.stateMachine

import io.pritenix.sdk.stateMachine.timeSync.model.State
import io.pritenix.sdk.time.Time

import kotlinx.coroutines.flow.SharedFlow

interface StateMachine {
    val currentState: State

    fun defineState(mapping: StateMapping)

    fun setInitialState(state: State)

    fun stateHistory(state: State): List<Transition>

    /**
     * currentTime defaults to Time.now(), so the duration runs up to the moment of the call unless
     * a fixed time is passed.
     */
    fun stateTime(state: State, currentTime: Long = Time.now()): Long

    fun clearHistory()

    val transitions: SharedFlow<Transition>

    val errors: SharedFlow<Throwable>

    fun setState(newState: State, payload: HashMap<String, Any> = hashMapOf(), timestamp: Long = Time.now())

    fun finish()
}
