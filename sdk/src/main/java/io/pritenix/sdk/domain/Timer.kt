/*
 * Declares a timer that reports its states to listeners and can be started, stopped and released.
 */
package io.pritenix.sdk.domain

internal interface Timer {
	fun addTimerListener(listener: TimerListener)
	fun removeTimerListener(listener: TimerListener)
	fun start(intervalMs: Long)
	fun stop()
	fun clear()
}
