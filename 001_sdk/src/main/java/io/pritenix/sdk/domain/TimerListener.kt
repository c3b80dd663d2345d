package io.pritenix.sdk.domain

/**
 * Receives every emitted state, and also the last state replayed when the listener is added.
 */
internal interface TimerListener {
	fun onTimerState(state: TimerState)
}
