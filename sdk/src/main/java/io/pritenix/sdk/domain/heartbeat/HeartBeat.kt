/*
 * Sends heartbeat events on a schedule while content or an ad plays. Player-state and play-head
 * callbacks start the schedule and set heartbeatContinuation, and checkHeartbeat is polled to act
 * once the time is due. A nextHeartbeatTime of 0 means nothing is scheduled. A due check fires
 * only if continuation was set since the previous due check; otherwise the schedule stops until a
 * callback starts it again.
 */
package io.pritenix.sdk.domain.heartbeat

import io.pritenix.sdk.time.Time

class HeartBeat(
    private val fireHeartbeatEvent: () -> Unit,
    private val getConfigInterval: () -> Long,
    private val isContentSessionEnding: () -> Boolean,
    private val isContentOrAdPlaying: () -> Boolean
) {

    private var nextHeartbeatTime = 0L
    private var heartbeatContinuation = false

    fun onPlayerStateChange() {
        if (isContentSessionEnding()) {
            nextHeartbeatTime = 0L
        } else {
            if (isContentOrAdPlaying() && nextHeartbeatTime == 0L) {
                nextHeartbeatTime = Time.now() + getConfigInterval()
            }
            heartbeatContinuation = true
        }
    }

    fun onPlayHeadUpdate() {
        if (isContentOrAdPlaying()) {
            if (nextHeartbeatTime == 0L) {
                nextHeartbeatTime = Time.now() + getConfigInterval()
            }
            heartbeatContinuation = true
        }
    }

    fun checkHeartbeat() {
        // Example: with interval 30 and a schedule set at time 100, a check at 129 does nothing,
        // and at 130 it fires and reschedules to the current time plus 30.
        if (nextHeartbeatTime > 0L && Time.now() >= nextHeartbeatTime) {
            nextHeartbeatTime = if (heartbeatContinuation) {
                fireHeartbeatEvent()
                Time.now() + getConfigInterval()
            } else {
                0L
            }
            heartbeatContinuation = false
        }
    }

    fun stopHeartbeat() {
        nextHeartbeatTime = 0L
        heartbeatContinuation = false
    }

    fun restartHeartbeat() {
        nextHeartbeatTime = Time.now() + getConfigInterval()
        heartbeatContinuation = true
    }
}
