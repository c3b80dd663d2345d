/*
 * Describes a timer event by its kind and creation time; STARTED and PULSE both count as running.
 */
package io.pritenix.sdk.domain

import io.pritenix.sdk.time.Time

data class TimerState(
	val state: State,
	val time: Long = Time.now(),
) {

	enum class State {
		STARTED,
		STOPPED,
		PULSE
	}

	val isRunning: Boolean
		get() = state == State.STARTED || state == State.PULSE
}
