/*
 * Runs a repeating timer in a coroutine on the Main dispatcher and broadcasts each TimerState to a
 * set of listeners. It keeps the latest state so that new listeners get it at once. start launches
 * a loop only when none exists, and stop cancels it and emits STOPPED. clear also cancels the
 * scope, so no later start can run.
 */
package io.pritenix.sdk.domain

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class TimerImp : Timer {

	private val listeners = mutableSetOf<TimerListener>()
	private var lastState: TimerState? = null

	private val job = Job()
	private val coroutineScope = CoroutineScope(Dispatchers.Main + job)
	private var timerJob: Job? = null

	override fun addTimerListener(listener: TimerListener) {
		listeners.add(listener)
		// A listener added mid-run is first told the last state, such as PULSE.
		lastState?.let {
			listener.onTimerState(it)
		}
	}

	override fun removeTimerListener(listener: TimerListener) {
		listeners.remove(listener)
	}

	override fun start(intervalMs: Long) {
		if (timerJob == null) {
			// A stop before this start leaves STOPPED behind, which would keep the loop from running.
			lastState = null
			// Emits STARTED once, then a PULSE every intervalMs until stopped
			timerJob = coroutineScope.launch {
				while (isStopped.not()) {
					// After the reset in start, isRunning is false here, so STARTED is always
					// emitted first.
					if (isRunning) break

					emitState(TimerState(TimerState.State.STARTED))
					while (isStopped.not()) {
						delay(intervalMs)
						emitState(TimerState(TimerState.State.PULSE))
					}
				}
			}
		}
	}

	override fun stop() {
		timerJob?.cancel()
		timerJob = null
		emitState(TimerState(TimerState.State.STOPPED))
	}

	override fun clear() {
		stop()
		job.cancel()
		coroutineScope.coroutineContext.cancel()
	}

	// region Private methods

	private fun emitState(state: TimerState) {
		lastState = state
		listeners.forEach {
			it.onTimerState(state)
		}
	}

	private val isRunning: Boolean
		get() = lastState?.isRunning ?: false

	private val isStopped: Boolean
		get() = lastState?.state == TimerState.State.STOPPED

	// endregion
}
