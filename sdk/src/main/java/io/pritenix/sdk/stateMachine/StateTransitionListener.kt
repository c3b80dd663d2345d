/*
 * Callback that receives only the state just entered, not the state that was left.
 */
package io.pritenix.sdk.stateMachine

import io.pritenix.sdk.stateMachine.timeSync.model.State

interface StateTransitionListener {
    fun onStateTransition(newState: State)
}
