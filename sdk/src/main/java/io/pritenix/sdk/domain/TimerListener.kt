/*
 * Callback that receives each TimerState a Timer emits.
 */
package io.pritenix.sdk.domain

interface TimerListener {
	fun onTimerState(state: TimerState)
}
