/*
 * Record of one state change: the source state, the target state, a payload map and a timestamp.
 */
package io.pritenix.sdk.stateMachine

import io.pritenix.sdk.stateMachine.timeSync.model.State
import io.pritenix.sdk.time.Time

/**
 * The defaults are evaluated at construction, so an omitted timestamp becomes Time.now() at that
 * moment.
 */
data class Transition(
    val oldState: State,
    val newState: State,
    val payload: HashMap<String, Any> = hashMapOf(),
    val timestamp: Long = Time.now()
) {
    /**
     * Shows both states through log() instead of the default data-class rendering.
     */
    override fun toString(): String {
        return "Transition(oldState=${oldState.log()}, newState=${newState.log()}, payload=$payload, timestamp=$timestamp)"
    }
}
