/*
 * Registers the player's content and ad states on a StateMachine, each with the states it may move
 * to and optional entry and exit hooks. It also measures time spent playing ads from the machine's
 * recorded history. Every hook calls env.processor and passes env::send as its output channel, so
 * when processor is null the states still limit transitions but the hooks do nothing. Content
 * states reach ads through State.Ad.Break.STARTED, and ad states return to content through
 * State.Ad.Break.ENDED. adPlayingStateTime reads the history, splits it at ad completions and adds
 * up the gaps between successive timestamps.
 */
package io.pritenix.sdk.stateMachine

import io.pritenix.sdk.StateEnv
import io.pritenix.sdk.stateMachine.timeSync.model.State
import io.pritenix.sdk.time.Time

/**
 * Runs both helpers below on one machine with one env. Once it returns, every state named in any
 * validTransitions set of either helper has its own mapping.
 */
fun StateMachine.defineAndProcessStates(env: StateEnv) {
    defineContentStates(env)
    defineAdStates(env)
}

/**
 * IDLE leads only to REQUESTED or ERROR, and STOPPED and ERROR lead only back to REQUESTED, so any
 * restart of content passes through the REQUESTED entry hook.
 */
private fun StateMachine.defineContentStates(env: StateEnv) {
    defineState(StateMapping(
        state = State.Content.IDLE,
        validTransitions = setOf(State.Content.REQUESTED, State.Content.ERROR)
    ))

    defineState(StateMapping(
        state = State.Content.REQUESTED,
        validTransitions = setOf(
            State.Content.BUFFERING,
            State.Content.STOPPED,
            State.Content.ERROR,
            State.Ad.Break.STARTED
        ),
        onEntry = {
            env.processor?.handleRequestedStateOnEntry(env::send)
        }
    ))

    // BUFFERING and PLAYING are the only content states with exit hooks. BUFFERING's entry hook
    // receives the whole transition rather than just its payload.
    defineState(StateMapping(
        state = State.Content.BUFFERING,
        validTransitions = setOf(
            State.Content.PLAYING,
            State.Content.PAUSED,
            State.Content.SEEKING,
            State.Content.STOPPED,
            State.Content.ERROR,
            State.Content.REQUESTED,
            State.Ad.Break.STARTED
        ),
        onExit = {
            env.processor?.handleBufferingStateOnExit(env::send)
        },
        onEntry = { transition ->
            env.processor?.handleBufferingStateOnEntry(transition, env::send)
        }
    ))

    // PLAYING is the only content state that may move straight to State.Ad.PLAYING without first
    // entering Break.STARTED.
    defineState(StateMapping(
        state = State.Content.PLAYING,
        validTransitions = setOf(
            State.Content.BUFFERING,
            State.Content.PAUSED,
            State.Content.SEEKING,
            State.Content.COMPLETED,
            State.Content.STOPPED,
            State.Content.ERROR,
            State.Content.REQUESTED,
            State.Ad.PLAYING,
            State.Ad.Break.STARTED
        ),
        onExit = {
            env.processor?.playingStateOnExit()
        },
        onEntry = {
            env.processor?.playingStateOnEntry(env::send)
        }
    ))

    defineState(StateMapping(
        state = State.Content.PAUSED,
        validTransitions = setOf(
            State.Content.BUFFERING,
            State.Content.PLAYING,
            State.Content.SEEKING,
            State.Content.COMPLETED,
            State.Content.STOPPED,
            State.Content.ERROR,
            State.Content.REQUESTED,
            State.Ad.Break.STARTED
        ),
        onEntry = {
            env.processor?.pausedStateOnEntry(env::send)
        }
    ))

    defineState(StateMapping(
        state = State.Content.SEEKING,
        validTransitions = setOf(
            State.Content.BUFFERING,
            State.Content.PLAYING,
            State.Content.PAUSED,
            State.Content.COMPLETED,
            State.Content.STOPPED,
            State.Content.ERROR,
            State.Content.REQUESTED,
            State.Ad.Break.STARTED
        ),
        onEntry = { t ->
            env.processor?.seekingContentStateOnEntry(t.payload, env::send)
        }
    ))

    // COMPLETED may still move to SEEKING or to an ad break start, so seeking after completion or
    // starting an ad break does not need a new REQUESTED.
    defineState(StateMapping(
        state = State.Content.COMPLETED,
        validTransitions = setOf(State.Content.REQUESTED, State.Ad.Break.STARTED, State.Content.SEEKING),
        onEntry = {
            env.processor?.contentCompletedStateOnEntry(env::send)
        }
    ))

    defineState(StateMapping(
        state = State.Content.STOPPED,
        validTransitions = setOf(State.Content.REQUESTED),
        onEntry = {
            env.processor?.stoppedStateOnEntry(env::send)
        }
    ))

    // As with SEEKING, only the incoming transition's payload reaches the processor, not the
    // transition itself.
    defineState(StateMapping(
        state = State.Content.ERROR,
        validTransitions = setOf(State.Content.REQUESTED),
        onEntry = { t ->
            env.processor?.handleErrorStateOnEntry(t.payload, env::send)
        }
    ))
}

/**
 * An ad break enters through Break.STARTED and leaves through Break.ENDED. Break.ENDED can be
 * reached from Ad.COMPLETED, SKIPPED or ERROR, or directly from Break.STARTED.
 */
private fun StateMachine.defineAdStates(env: StateEnv) {
    defineState(StateMapping(
        state = State.Ad.BUFFERING,
        validTransitions = setOf(
            State.Ad.PLAYING,
            State.Ad.PAUSED,
            State.Ad.SEEKING,
            State.Ad.SKIPPED,
            State.Ad.ERROR,
            State.Content.STOPPED
        ),
        onExit = {
            env.processor?.adBufferingStateOnExit(env::send)
        },
        onEntry = { transition ->
            env.processor?.adBufferingStateOnEntry(transition, env::send)
        }
    ))

    defineState(StateMapping(
        state = State.Ad.PLAYING,
        validTransitions = setOf(
            State.Ad.BUFFERING,
            State.Ad.PAUSED,
            State.Ad.SEEKING,
            State.Ad.COMPLETED,
            State.Ad.SKIPPED,
            State.Ad.ERROR,
            State.Content.STOPPED
        ),
        onEntry = {
            env.processor?.adPlayingStateOnEntry(env::send)
        }
    ))

    defineState(StateMapping(
        state = State.Ad.SEEKING,
        validTransitions = setOf(
            State.Ad.BUFFERING,
            State.Ad.PAUSED,
            State.Ad.COMPLETED,
            State.Ad.ERROR,
            State.Ad.PLAYING,
            State.Content.PLAYING,
            State.Ad.SKIPPED
        ),
        onEntry = { t ->
            env.processor?.seekingAdStateOnEntry(t.payload, env::send)
        }
    ))

    defineState(StateMapping(
        state = State.Ad.PAUSED,
        validTransitions = setOf(
            State.Ad.BUFFERING,
            State.Ad.PLAYING,
            State.Ad.SEEKING,
            State.Ad.SKIPPED,
            State.Ad.ERROR,
            State.Content.STOPPED
        ),
        onEntry = {
            env.processor?.adPausedStateOnEntry(env::send)
        }
    ))

    defineState(StateMapping(
        state = State.Ad.STOPPED,
        validTransitions = setOf(
            State.Ad.BUFFERING,
            State.Ad.PLAYING,
            State.Ad.PAUSED,
            State.Ad.COMPLETED,
            State.Ad.SKIPPED,
            State.Ad.ERROR,
            State.Content.STOPPED
        ),
        onEntry = { t ->
            env.processor?.handleAdErrorStateOnEntry(t.payload, env::send)
        }
    ))

    defineState(StateMapping(
        state = State.Ad.COMPLETED,
        validTransitions = setOf(
            State.Ad.BUFFERING,
            State.Ad.PLAYING,
            State.Ad.Break.ENDED,
            State.Content.STOPPED
        ),
        onEntry = {
            env.processor?.adCompletedStateOnEntry(env::send)
        }
    ))

    defineState(StateMapping(
        state = State.Ad.SKIPPED,
        validTransitions = setOf(
            State.Ad.BUFFERING,
            State.Ad.PLAYING,
            State.Ad.Break.ENDED,
            State.Content.STOPPED
        ),
        onEntry = {
            env.processor?.adSkippedStateOnEntry(env::send)
        }
    ))

    // ERROR has no hooks, so entering or leaving it calls nothing on the processor.
    defineState(StateMapping(
        state = State.Ad.ERROR,
        validTransitions = setOf(
            State.Ad.BUFFERING,
            State.Ad.PLAYING,
            State.Ad.Break.ENDED,
            State.Content.STOPPED
        )
    ))

    defineState(StateMapping(
        state = State.Ad.Break.STARTED,
        validTransitions = setOf(
            State.Ad.BUFFERING,
            State.Ad.PLAYING,
            State.Ad.ERROR,
            State.Ad.Break.ENDED,
            State.Content.STOPPED
        ),
        onEntry = {
            env.processor?.adBreakStartedStateOnEntry(env::send)
        }
    ))

    // Break.ENDED cannot go to Content.REQUESTED or Content.ERROR, so content resumes in one of
    // the playback states listed here.
    defineState(StateMapping(
        state = State.Ad.Break.ENDED,
        validTransitions = setOf(
            State.Content.BUFFERING,
            State.Content.PLAYING,
            State.Content.PAUSED,
            State.Content.SEEKING,
            State.Content.COMPLETED,
            State.Content.STOPPED
        ),
        onEntry = {
            env.processor?.adBreakEndedStateOnEntry(env::send)
        }
    ))
}

// Total time spent in the ad playing state; totals under 100 count as zero.
fun StateMachine.adPlayingStateTime(): Long {
    // The code reads stateHistory once and uses only newState and timestamp from each returned
    // Transition.
    val adPlayingTransitions = stateHistory(State.Ad.PLAYING)

    if (adPlayingTransitions.isEmpty()) return 0

    // Each group ends at a transition into Ad.COMPLETED. The last transition of a finished group
    // therefore has a non-PLAYING newState, and the gap before the next ad is not counted.
    val groupedTransitions = adPlayingTransitions.splitPlayingState()

    var totalTime = 0L

    groupedTransitions.forEach { transitionList ->
        transitionList.forEachIndexed { index, transition ->
            val nextTimestamp = when {
                // Each transition is timed until the next one in its group. A group's last
                // transition runs up to Time.now() only while its newState is still Ad.PLAYING.
                // Example: [PLAYING@1000, COMPLETED@4000] adds 3000 and the COMPLETED entry adds
                // nothing. A trailing [PLAYING@5000] with now at 5050 adds 50, for a total of
                // 3050.
                index == transitionList.size - 1 && transition.newState != State.Ad.PLAYING -> null
                else -> transitionList.getOrNull(index + 1)?.timestamp ?: Time.now()
            }
            nextTimestamp?.let {
                totalTime += it - transition.timestamp
            }
        }
    }

    // The threshold applies to the sum, not to each interval: a lone 50 returns 0, but a total of
    // 3050 keeps its 50.
    return if (totalTime < 100) 0 else totalTime
}

/**
 * Splits the list into consecutive groups, each ending with and including a transition into
 * Ad.COMPLETED. For example, [PLAYING, COMPLETED, PLAYING] gives [[PLAYING, COMPLETED],
 * [PLAYING]], and an empty input gives an empty list.
 */
private fun List<Transition>.splitPlayingState(): List<List<Transition>> {
    val result: MutableList<List<Transition>> = mutableListOf()
    var currentGroup: MutableList<Transition> = mutableListOf()

    for (transition in this) {
        currentGroup.add(transition)
        if (transition.newState == State.Ad.COMPLETED) {
            result.add(currentGroup)
            // A new list is needed because the closed group was stored by reference, and clearing
            // it instead would empty the stored group.
            currentGroup = mutableListOf()
        }
    }

    // Keeps a trailing group with no COMPLETED, such as an ad still playing. The check also avoids
    // adding an empty group when the input ended on COMPLETED.
    if (currentGroup.isNotEmpty()) {
        result.add(currentGroup)
    }

    return result
}
