package io.pritenix.sdk.stateMachine

import io.pritenix.sdk.stateMachine.timeSync.model.State

/**
 * validTransitions lists the only states reachable from state; others report NoMappingException.
 */
data class StateMapping(
    val state: State,
    val validTransitions: Set<State>,
    val onExit: (Transition) -> Unit = {},
    val onEntry: (Transition) -> Unit = {}
)
