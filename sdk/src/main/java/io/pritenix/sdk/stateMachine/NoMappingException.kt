/*
 * Reports a rejected state change. It holds the state that was current and the state that was
 * requested, and its message and toString both show them through log().
 */
package io.pritenix.sdk.stateMachine

import io.pritenix.sdk.stateMachine.timeSync.model.State

data class NoMappingException(val oldState: State, val newState: State) :
    Throwable("No mapping found for state ${newState.log()} from ${oldState.log()}") {
    override fun toString(): String {
        return "No mapping found for state ${newState.log()} from ${oldState.log()}"
    }
}
