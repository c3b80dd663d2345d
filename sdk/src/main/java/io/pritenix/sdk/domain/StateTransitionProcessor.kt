/*
 * Turns playback state-machine transitions for content and ads into analytics events, which go to
 * a caller-supplied sendEvent lambda. Along the way it updates shared flags in prefStore, counters
 * in fluxData and globalFlux, and the content, ad and ad-break session managers. Flags such as
 * isContentStarted, isContentPaused, isAdStarted, isAdPaused and isStalling are set on one entry
 * or exit and read on a later one. That keeps one-shot events like PlaybackStart, Pause and
 * StallEnded from repeating. updateDurations depends on prefStore.currState and lastDurUpdateTime,
 * so the stored state decides which bucket an interval is added to. Optional callbacks let the
 * owner react to new sessions, ad completion, break end, skips and playback events until reset
 * clears them.
 */
package io.pritenix.sdk.domain

import io.pritenix.sdk.data.memory.ConfigStore
import io.pritenix.sdk.data.memory.FluxDataStore
import io.pritenix.sdk.data.memory.MetaDataStore
import io.pritenix.sdk.data.memory.PreferenceStore
import io.pritenix.sdk.data.memory.ctPlayedCount
import io.pritenix.sdk.data.memory.ctPlayingPos
import io.pritenix.sdk.data.memory.ctRequestedCount
import io.pritenix.sdk.data.memory.currState
import io.pritenix.sdk.data.memory.isAdPaused
import io.pritenix.sdk.data.memory.isAdStarted
import io.pritenix.sdk.data.memory.isContentPaused
import io.pritenix.sdk.data.memory.isContentStarted
import io.pritenix.sdk.data.memory.isStalling
import io.pritenix.sdk.data.memory.lastDurUpdateTime
import io.pritenix.sdk.data.memory.nextHeartbeatTime
import io.pritenix.sdk.data.memory.totalAdBreakTime
import io.pritenix.sdk.data.memory.totalAdPlaybackTime
import io.pritenix.sdk.data.memory.activeSinceLastHeartbeat
import io.pritenix.sdk.data.memory.isAdLoaded
import io.pritenix.sdk.data.memory.adPosUpdateTime
import io.pritenix.sdk.data.memory.ctPosUpdateTime
import io.pritenix.sdk.data.memory.isPlayingAd
import io.pritenix.sdk.data.memory.increaseCounter
import io.pritenix.sdk.data.memory.sumOf
import io.pritenix.sdk.data.memory.updateDuration
import io.pritenix.sdk.data.memory.to
import io.pritenix.sdk.logs.logger
import io.pritenix.sdk.model.Event
import io.pritenix.sdk.model.FluxData
import io.pritenix.sdk.model.MetaData
import io.pritenix.sdk.model.toAdEvent
import io.pritenix.sdk.model.toContentEvent
import io.pritenix.sdk.stateMachine.Transition
import io.pritenix.sdk.stateMachine.timeSync.model.State
import io.pritenix.sdk.time.Time
import io.pritenix.sdk.utils.DzPlaybackEvent

/**
 * prefStore holds per-session flags. globalPrefStore holds counters like ctPlayedCount and
 * ctRequestedCount, which endContentSession never resets. Every callback is invoked with ?., so a
 * null callback is simply skipped.
 */
class StateTransitionProcessor(
    private val contentSessionManager: SessionManager,
    private val adSessionManager: SessionManager,
    private val adBreakSessionManager: SessionManager,
    private val prefStore: PreferenceStore,
    private val globalPrefStore: PreferenceStore,
    private val configStore: ConfigStore,
    private val fluxData: FluxDataStore,
    private val globalFlux: FluxDataStore,
    private val metadata: MetaDataStore,
    var onNewContentSessionRequested: ((sessionId: String) -> Unit)?,
    var onNewAdSessionRequested: ((sessionId: String) -> Unit)?,
    var onAdComplete: (() -> Unit)?,
    var onAdBreakEnded: (() -> Unit)?,
    var playbackEvents: ((event: DzPlaybackEvent) -> Unit)?,
    var onAdSkip: (() -> Unit)?,
    var getEventTimeSince: ((eventType: Event.Type) -> Long)?
) {
// if seek end then log seek end
    fun seekingContentStateOnEntry(metadata: java.util.HashMap<String, Any>, sendEvent: (event: Event) -> Unit) {
        // The caller's metadata map is attached to the SeekEnd event unchanged, stamped with the
        // time of entry.
        val time = Time.now()
        sendEvent(Event.Type.SeekEnd.toContentEvent(time, metadata = metadata))
    }

    fun seekingAdStateOnEntry(metadata: java.util.HashMap<String, Any>, sendEvent: (event: Event) -> Unit) {
        val time = Time.now()
        sendEvent(Event.Type.SeekEnd.toAdEvent(time, metadata = metadata))
    }

    fun pausedStateOnEntry(sendEvent: (event: Event) -> Unit) {
        // This guard makes Pause idempotent: entering the paused state twice without playing in
        // between sends a single Pause. playingStateOnEntry clears the flag and sends the matching
        // Resume.
        if (!prefStore.isContentPaused) {
            prefStore.isContentPaused = true
            sendEvent(Event.Type.Pause.toContentEvent(Time.now()))
        }
    }

    fun playingStateOnEntry(sendEvent: (event: Event) -> Unit) {
        // isContentStarted stays true until endContentSession clears it on the next media request,
        // so PlaybackStart fires once per content session.
        if (!prefStore.isContentStarted) {
            prefStore.isContentStarted = true

            // This only matches a stored position of exactly 0. The null left by
            // playingStateOnExit does not equal 0L, so no stamp is taken in that case.
            if (prefStore.ctPlayingPos == 0L) {
                prefStore.ctPosUpdateTime = Time.now()
            }

            globalPrefStore.ctPlayedCount += 1
            fluxData.put(FluxData.Type.PLAY_HEAD_POSITION.to(0L))

            // Startup time is measured from MediaRequest, with ad time subtracted. Example: 5000
            // ms since request, 3000 ms total ad-break time and 2000 ms ad playback give content
            // startup 2000 and total startup 3000. With no callback, the elapsed time is 0.
            val startupDuration = getEventTimeSince?.invoke(Event.Type.MediaRequest) ?: 0L

            val metadata: java.util.HashMap<String, Any> = hashMapOf(
                MetaData.Type.STARTUP_DURATION_CONTENT_MS.value to (startupDuration - prefStore.totalAdBreakTime),
                MetaData.Type.STARTUP_DURATION_TOTAL_MS.value to (startupDuration - prefStore.totalAdPlaybackTime)
            )

            val flux: java.util.HashMap<String, Any> = hashMapOf(
                FluxData.Type.NUMBER_OF_VIDEOS_PLAYED.value to globalPrefStore.ctPlayedCount
            )

            sendEvent(Event.Type.PlaybackStart.toContentEvent(metadata = metadata, fluxData = flux))
        }

        // Right after a first start this reads back the 0 put above. If the key is missing, 0 is
        // used.
        prefStore.ctPlayingPos =
            fluxData.get<Long>(FluxData.Type.PLAY_HEAD_POSITION) ?: 0L

        // Unlike PlaybackStart, Playing is sent on every entry into this state, including after
        // buffering or seeking.
        sendEvent(Event.Type.Playing.toContentEvent())

        if (prefStore.isContentPaused) {
            prefStore.isContentPaused = false
            sendEvent(Event.Type.Resume.toContentEvent())
        }

        configStore.get()?.let {
            val heartbeatInterval = it.heartbeatIntervalMs

            // A heartbeat is scheduled only when none is pending (time <= 0). Example: interval
            // 10000 entered at time T gives T + 10000. With no config, nothing is scheduled.
            if (prefStore.nextHeartbeatTime <= 0L) {
                prefStore.nextHeartbeatTime = Time.now() + heartbeatInterval
                prefStore.activeSinceLastHeartbeat = false
            }
        }
    }

    fun playingStateOnExit() {
        prefStore.ctPlayingPos = null
    }

    fun adPlayingStateOnEntry(sendEvent: (event: Event) -> Unit) {
        val eventTime = Time.now()
        // The ad position timestamp is refreshed on every entry, including resumes, not only on
        // the first start.
        prefStore.adPosUpdateTime = eventTime

        if (!prefStore.isAdStarted) {
            adPlaybackStarted(sendEvent, eventTime)
        }

        if (prefStore.isAdPaused) {
            prefStore.isAdPaused = false
            sendEvent(Event.Type.Resume.toAdEvent(eventTime))
            playbackEvents?.invoke(DzPlaybackEvent.RESUME)
        }
    }

    /**
     * Runs once per ad, because adCompletedStateOnEntry clears isAdStarted. The ads-played counter
     * lives in globalFlux, while the ad-break counter lives in the session's fluxData.
     */
    private fun adPlaybackStarted(sendEvent: (event: Event) -> Unit, eventTime: Long) {
        prefStore.isAdStarted = true
        prefStore.isPlayingAd = true

        globalFlux.increaseCounter(FluxData.Type.NUMBER_OF_ADS_PLAYED)
        fluxData.increaseCounter(FluxData.Type.NUMBER_OF_ADS_BREAK_PLAYED)

        sendEvent(
            Event.Type.PlaybackStartAd.toAdEvent(
                eventTime
            )
        )
    }

    fun adBufferingStateOnEntry(
        transition: Transition,
        sendEvent: (event: Event) -> Unit
    ) {
        // It only counts as a stall when buffering starts directly from ad PLAYING. Buffering
        // entered from any other state, such as the initial load, counts as plain buffering.
        prefStore.isStalling = transition.oldState == State.Ad.PLAYING

        if (prefStore.isStalling) {
            fluxData.increaseCounter(FluxData.Type.STALL_COUNT_ADS)
            sendEvent(Event.Type.StallStarted.toAdEvent())
        }

        sendEvent(Event.Type.BufferStart.toAdEvent())
    }

    fun adBufferingStateOnExit(sendEvent: (event: Event) -> Unit) {
        val eventTime = Time.now()
        // BufferEnd and StallEnded share one timestamp, so both intervals close at the same
        // moment.
        sendEvent(Event.Type.BufferEnd.toAdEvent(eventTime))

        if (prefStore.isStalling) {
            sendEvent(Event.Type.StallEnded.toAdEvent(eventTime))
        }

        prefStore.isStalling = false
    }

    fun adRequestedStateOnEntry(
        transition: Transition,
        sendEvent: (event: Event) -> Unit
    ) {
    }

    fun handleErrorStateOnEntry(
        payload: java.util.HashMap<String, Any>,
        sendEvent: (event: Event) -> Unit
    ) {
        // The increment happens before sumOf is called with NUMBER_OF_ERRORS and both per-kind
        // counters, so the total is computed after this error is counted.
        globalFlux.increaseCounter(FluxData.Type.NUMBER_OF_ERRORS_CONTENT)

        globalFlux.sumOf(
            FluxData.Type.NUMBER_OF_ERRORS,
            listOf(
                FluxData.Type.NUMBER_OF_ERRORS_AD,
                FluxData.Type.NUMBER_OF_ERRORS_CONTENT
            )
        )
        sendEvent(Event.Type.Error.toContentEvent(metadata = payload))
        // The content session ends only after the Error event has been handed to sendEvent.
        contentSessionManager.endSession()
    }


    fun handleAdErrorStateOnEntry(
        payload: java.util.HashMap<String, Any>,
        sendEvent: (event: Event) -> Unit
    ) {
        // Unlike the content error path, the ad session is ended first, before the counters change
        // and the Error event is sent.
        adSessionManager.endSession()

        globalFlux.increaseCounter(FluxData.Type.NUMBER_OF_ERRORS_AD)

        globalFlux.sumOf(
            FluxData.Type.NUMBER_OF_ERRORS,
            listOf(
                FluxData.Type.NUMBER_OF_ERRORS_AD,
                FluxData.Type.NUMBER_OF_ERRORS_CONTENT
            )
        )

        sendEvent(Event.Type.Error.toAdEvent(metadata = payload))
    }

    fun stoppedStateOnEntry(sendEvent: (event: Event) -> Unit) {
        contentSessionManager.endSession()
        sendEvent(Event.Type.Stop.toContentEvent())
    }

    fun contentCompletedStateOnEntry(sendEvent: (event: Event) -> Unit) {
        sendEvent(Event.Type.PlaybackCompleted.toContentEvent())
        playbackEvents?.invoke(DzPlaybackEvent.END)
    }

    fun handleBufferingStateOnEntry(
        transition: Transition,
        sendEvent: (event: Event) -> Unit
    ) {
        // Same stall rule as for ads: only a direct transition from content PLAYING counts as a
        // stall and bumps STALL_COUNT_CONTENT.
        prefStore.isStalling = transition.oldState == State.Content.PLAYING

        if (prefStore.isStalling) {
            fluxData.increaseCounter(FluxData.Type.STALL_COUNT_CONTENT)
            sendEvent(Event.Type.StallStarted.toContentEvent())
        }

        sendEvent(Event.Type.BufferStart.toContentEvent())
    }

    fun handleBufferingStateOnExit(
        sendEvent: (event: Event) -> Unit
    ) {
        val currentTime = Time.now()
        sendEvent(Event.Type.BufferEnd.toContentEvent(currentTime))
        if (prefStore.isStalling) {
            sendEvent(Event.Type.StallEnded.toContentEvent(currentTime))
        }

        // Before PlaybackStart has set isContentStarted, leaving buffering is reported as the
        // media being loaded.
        if (!prefStore.isContentStarted) {
            sendEvent(Event.Type.MediaLoaded.toContentEvent(currentTime))
        }

        // The final interval goes to the buffer or stall buckets only if prefStore.currState is
        // still Content.BUFFERING at this point. Otherwise it is counted under whatever state is
        // stored.
        updateDurations()

        // Cleared after the end events are sent and the durations updated, so StallEnded pairs
        // with the StallStarted from entry and the last interval still counts as stall time.
        prefStore.isStalling = false
    }

    fun handleRequestedStateOnEntry(sendEvent: (event: Event) -> Unit) {
        // Ending the previous session first sends Stop only if that session was still alive. It
        // also clears isContentStarted, so the new session gets its own PlaybackStart.
        endContentSession(sendEvent)

        // The id passed to the callback is whatever currentSession() returns after the endSession
        // call above.
        onNewContentSessionRequested?.invoke(contentSessionManager.currentSession().id)

        val currentSession = contentSessionManager.currentSession()

        metadata.put(MetaData.Type.CONTENT_SESSION_ID.to(currentSession.id))
        fluxData.put(FluxData.Type.CONTENT_SESSION_START_TS_MS.to(currentSession.time))
        // The request counter lives in globalPrefStore, so NUM_REQUESTS_CONTENT keeps growing
        // across content sessions.
        globalPrefStore.ctRequestedCount += 1

        sendEvent(
            Event.Type.MediaRequest.toContentEvent(
                fluxData = hashMapOf(
                    FluxData.Type.NUM_REQUESTS_CONTENT.value to globalPrefStore.ctRequestedCount
                )
            )
        )
        logger.d("Media Requested " + contentSessionManager.currentSession().id + " ")
    }


    fun updateDurations(timestamp: Long = Time.now()) {
        // Gaps outside 0..2000 ms are logged and dropped, but lastDurUpdateTime still advances.
        // Example: last 1000, now 2500 adds 1500 to the current state's bucket. Last 1000, now
        // 4000 drops 3000 and the next gap is measured from 4000. A zero gap, or a state outside
        // the four below, adds nothing.
        val duration = timestamp - prefStore.lastDurUpdateTime

        if (duration < 0 || duration > 2000) {
            durationAbnormalityLogger(duration)
        } else {
            if (duration > 0) {
                if (prefStore.currState == State.Content.PAUSED) {
                    updateDurationsInStore(
                        FluxData.Type.PAUSE_DURATION_CONTENT_MS,
                        duration,
                        FluxData.Type.PAUSE_DURATION_MS
                    )
                } else if (prefStore.currState == State.Ad.PAUSED) {
                    updateDurationsInStore(
                        FluxData.Type.PAUSE_DURATION_ADS_MS,
                        duration,
                        FluxData.Type.PAUSE_DURATION_MS
                    )
                } else if (prefStore.currState == State.Content.BUFFERING) {
                    // While stalling, the same interval is added to both the stall and buffer
                    // totals. A 500 ms stall therefore adds 500 to each.
                    if (prefStore.isStalling)
                        updateDurationsInStore(
                            FluxData.Type.STALL_DURATION_CONTENT_MS,
                            duration,
                            FluxData.Type.STALL_DURATION_MS
                        )

                    updateDurationsInStore(
                        FluxData.Type.BUFFER_DURATION_CONTENT_MS,
                        duration,
                        FluxData.Type.BUFFER_DURATION_MS
                    )

                } else if (prefStore.currState == State.Ad.BUFFERING) {
                    if (prefStore.isStalling)
                        updateDurationsInStore(
                            FluxData.Type.STALL_DURATION_ADS_MS,
                            duration,
                            FluxData.Type.STALL_DURATION_MS
                        )

                    updateDurationsInStore(
                        FluxData.Type.BUFFER_DURATION_ADS_MS,
                        duration,
                        FluxData.Type.BUFFER_DURATION_MS
                    )
                }
            }
        }

        prefStore.lastDurUpdateTime = timestamp
    }

    private fun durationAbnormalityLogger(duration: Long) {
        logger.w("Abnormal duration of $duration ms since the last update, not counted")
    }

    /**
     * Each interval is added twice: once to the specific content or ad bucket and once to the
     * combined total.
     */
    private fun updateDurationsInStore(
        contentSpecificDuration: FluxData.Type,
        duration: Long,
        overallDuration: FluxData.Type
    ) {
        fluxData.updateDuration(
            contentSpecificDuration,
            duration
        )

        fluxData.updateDuration(
            overallDuration,
            duration
        )
    }

    private fun endContentSession(sendEvent: (event: Event) -> Unit) {
        // Liveness is read before endSession, because afterwards the session would no longer
        // report as alive and Stop would never be sent.
        val isAlive = contentSessionManager.isAlive()
        contentSessionManager.endSession()

        if (isAlive) {
            sendEvent(Event.Type.Stop.toContentEvent())
        }

        prefStore.isContentStarted = false
    }

    fun adPausedStateOnEntry(sendEvent: (event: Event) -> Unit) {
        // This guard keeps ad Pause and the PAUSE playback event to one per pause.
        // adPlayingStateOnEntry clears the flag and sends Resume.
        if (!prefStore.isAdPaused) {
            prefStore.isAdPaused = true
            sendEvent(Event.Type.Pause.toAdEvent())
            playbackEvents?.invoke(DzPlaybackEvent.PAUSE)
        }
    }

    /**
     * Only the callbacks are cleared. The stores, counters and session managers keep their state.
     */
    fun reset() {
        onNewContentSessionRequested = null
        onNewAdSessionRequested = null
        onAdComplete = null
        onAdBreakEnded = null
        playbackEvents = null
        onAdSkip = null
        getEventTimeSince = null
        logger.d("StateTransitionProcessor disposed, all callbacks cleared.")
    }


    fun adBreakEndedStateOnEntry(sendEvent: (event: Event) -> Unit) {
        // The ad-break session ends before AdBreakEnd is sent and before the owner's callback
        // runs.
        adBreakSessionManager.endSession()

        sendEvent(Event.Type.AdBreakEnd.toAdEvent())

        onAdBreakEnded?.invoke()
    }

    fun adBreakStartedStateOnEntry(sendEvent: (event: Event) -> Unit) {
        sendEvent(Event.Type.AdBreakStart.toAdEvent())

        adBreakSessionManager.currentSession()

        // The callback receives the id of the ad session, not the ad-break session.
        onNewAdSessionRequested?.invoke(adSessionManager.currentSession().id)
    }

    fun adCompletedStateOnEntry(sendEvent: (event: Event) -> Unit) {
        // PlaybackCompletedAd is sent before the ad session ends. The flags are cleared only after
        // onAdComplete runs, so that callback still sees isAdStarted and isPlayingAd as true.
        sendEvent(Event.Type.PlaybackCompletedAd.toAdEvent())

        adSessionManager.endSession()

        onAdComplete?.invoke()

        prefStore.isAdStarted = false
        prefStore.isPlayingAd = false
        prefStore.isAdLoaded = false
    }

    fun adSkippedStateOnEntry(sendEvent: (event: Event) -> Unit) {
        // Skipping sends AdSkip and notifies the owner but leaves the ad flags and the ad session
        // as they are.
        sendEvent(Event.Type.AdSkip.toAdEvent())

        onAdSkip?.invoke()
    }

}
