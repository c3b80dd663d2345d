package io.pritenix.sdk.stateMachine

import io.pritenix.sdk.logs.logger
import io.pritenix.sdk.stateMachine.timeSync.model.State

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class StateMachineImp : StateMachine {

    /**
     * Replay of one lets a late subscriber still receive the most recent error. The buffer is
     * unbounded, so tryEmit never fails while a collector is still busy with an earlier one.
     */
    private val errorFlow = MutableSharedFlow<Throwable>(
        replay = 1,
        extraBufferCapacity = Int.MAX_VALUE
    )

    private val history = mutableListOf<Transition>()

    // Unbounded for the same reason as errorFlow.
    private val transitionFlow = MutableSharedFlow<Transition>(
        replay = 1,
        extraBufferCapacity = Int.MAX_VALUE
    )

    override val transitions = transitionFlow.asSharedFlow()

    override var currentState: State = State.Content.IDLE
        private set

    private val stateMappings = HashMap<State, StateMapping>()

    override fun defineState(mapping: StateMapping) {
        stateMappings[mapping.state] = mapping
    }

    override fun setInitialState(state: State) {
        currentState = state
    }

    override fun stateHistory(state: State): List<Transition> =
        history.sortedBy { it.timestamp }.filter { it.newState == state || it.oldState == state }

    /**
         * This Returns duration of provided state
         *
         * @param state : provides desired state
         * @param currentTime : provides time stamp
         * @return State Duration
         * */
    override fun stateTime(state: State, currentTime: Long): Long {
        var pendingTime: Long? = null
        // Pairs each first entry with the next exit; an exit with no open entry adds nothing.
        // Entered at 1000, left at 1500, entered at 2000, left at 2100 gives 600.
        return stateHistory(state).sumOf { transition ->
            if (transition.newState == state) {
                // keep the earliest entry until the state is left
                if (pendingTime == null) pendingTime = transition.timestamp
            } else if (transition.oldState == state) {
                pendingTime?.let { enterTime ->
                    pendingTime = null
                    return@sumOf transition.timestamp - enterTime
                }
            }
            return@sumOf 0L
        }.validate() + if (currentState == state) currentStateTime(currentTime) else 0L
    }

    /**
         * This Returns time since state enter
         *
         * @param currentTime : provides time stamp
         * @return State Duration
         * */
    private fun currentStateTime(currentTime: Long): Long =
        history.lastOrNull { it.newState == currentState }?.let { transition ->
            (currentTime - transition.timestamp).validate()
        } ?: 0

    /**
         * Clear History Of State machine
         * */
    override fun clearHistory() {
        this.history.clear()
    }

    /**
     * Values under 200 count as zero: 150 becomes 0, 250 stays 250.
     */
    private fun Long.validate(): Long = if (this < 200) 0
    else this

    override val errors: SharedFlow<Throwable>
        get() = errorFlow.asSharedFlow()

    override fun setState(newState: State, payload: HashMap<String, Any>, timestamp: Long) {
        // Moving to the current state is ignored, with nothing recorded and no error.
        if (newState == currentState) return

        val stateMapping: StateMapping? = stateMappings[currentState]
        val nextStateMapping: StateMapping? = stateMappings[newState]

        // Only the current state's mapping decides; the target needs no mapping of its own.
        if (stateMapping?.validTransitions?.contains(newState) == true) {
            val transition = Transition(
                oldState = currentState,
                newState = newState,
                payload = payload,
                timestamp = timestamp
            )
            // History and flow are updated before onExit; currentState changes between onExit and
            // onEntry.
            history.add(transition)
            transitionFlow.tryEmit(transition)
            stateMapping.onExit.invoke(transition)
            currentState = newState
            nextStateMapping?.onEntry?.invoke(transition)
            logger.v("Transition: $transition")
        } else {
            val error = NoMappingException(currentState, newState)
            logger.v("TransitionError: $error")
            errorFlow.tryEmit(error)
        }
    }

    override fun finish() {
        // Afterwards every setState fails with NoMappingException; history is kept.
        stateMappings.clear()
    }
}
