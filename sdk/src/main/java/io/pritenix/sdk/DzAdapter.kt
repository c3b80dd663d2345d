package io.pritenix.sdk

import io.pritenix.sdk.ad.AdManager
import io.pritenix.sdk.ad.DzAd
import io.pritenix.sdk.ad.DzAdEvent
import io.pritenix.sdk.ad.DzAdEventType
import io.pritenix.sdk.ad.isFirstAd
import io.pritenix.sdk.data.memory.ConfigCallback
import io.pritenix.sdk.data.memory.ConfigStore
import io.pritenix.sdk.data.memory.MetaDataStore
import io.pritenix.sdk.data.memory.PreferenceStore
import io.pritenix.sdk.data.memory.increaseCounter
import io.pritenix.sdk.data.memory.sumOf
import io.pritenix.sdk.data.memory.to
import io.pritenix.sdk.data.memory.player
import io.pritenix.sdk.data.memory.video
import io.pritenix.sdk.data.memory.ad
import io.pritenix.sdk.data.memory.isAdStarted
import io.pritenix.sdk.data.memory.isPlayingAd
import io.pritenix.sdk.data.memory.isAdLoaded
import io.pritenix.sdk.data.memory.isMuted
import io.pritenix.sdk.data.memory.currState
import io.pritenix.sdk.data.memory.heartbeatCount
import io.pritenix.sdk.data.memory.isContentStarted
import io.pritenix.sdk.di.requireSdkKoin
import io.pritenix.sdk.domain.SessionManager
import io.pritenix.sdk.domain.StateTransitionProcessor
import io.pritenix.sdk.domain.TimerListener
import io.pritenix.sdk.domain.TimerState
import io.pritenix.sdk.domain.heartbeat.HeartBeat
import io.pritenix.sdk.domain.milestones.CloseableMilestoneListener
import io.pritenix.sdk.domain.milestones.Milestone
import io.pritenix.sdk.domain.milestones.MilestoneImp
import io.pritenix.sdk.domain.milestones.MilestoneListener
import io.pritenix.sdk.domain.milestones.QualifiedMilestoneImp
import io.pritenix.sdk.domain.milestones.QualifiedViewListener
import io.pritenix.sdk.logs.getLogger
import io.pritenix.sdk.model.AppConfig
import io.pritenix.sdk.model.Event
import io.pritenix.sdk.model.FluxData
import io.pritenix.sdk.model.Media
import io.pritenix.sdk.model.MetaData
import io.pritenix.sdk.model.VideoType
import io.pritenix.sdk.model.toAdEvent
import io.pritenix.sdk.model.toEvent
import io.pritenix.sdk.stateMachine.StateMachine
import io.pritenix.sdk.stateMachine.StateMachineImp
import io.pritenix.sdk.stateMachine.StateTransitionListener
import io.pritenix.sdk.stateMachine.adPlayingStateTime
import io.pritenix.sdk.stateMachine.defineAndProcessStates
import io.pritenix.sdk.stateMachine.timeSync.model.State
import io.pritenix.sdk.time.Time
import io.pritenix.sdk.utils.AdapterCallbackListener
import io.pritenix.sdk.utils.DurationsManager
import io.pritenix.sdk.utils.DzPlaybackEvent
import io.pritenix.sdk.utils.dividedBy
import io.pritenix.sdk.utils.SendEventProxy

import org.koin.core.qualifier.named
import org.koin.mp.KoinPlatformTools

/**
 * Abstract base adapter that bridges player-specific event handling with the PriteNix SDK.
 *
 * Subclasses must implement all abstract members to expose player state. The adapter
 * drives a [StateMachine], manages [SessionManager] instances (content, ad, ad-break),
 * fires heartbeats, tracks milestones / qualified-view thresholds, and funnels every
 * outgoing [Event] through [BaseContextImp].
 *
 * The [BaseContext] must be a [BaseContextImp].
 *
 * @see StateMachine
 */
abstract class DzAdapter(private val baseContext: BaseContext) : ConfigCallback, TimerListener,
    MilestoneListener, QualifiedViewListener, StateTransitionListener {

    // region Player State Abstractions
    /** Whether the player plays as soon as it is ready. */
    protected abstract fun getPlayWhenReady(): Boolean

    /** Whether the player is currently playing. */
    protected abstract fun isPlaying(): Boolean

    /** Whether the player is paused. */
    protected abstract fun isPause(): Boolean

    /** Current playhead position in milliseconds. */
    protected abstract fun getPlayHeadDuration(): Long

    /** Total content duration in milliseconds. */
    protected abstract fun getContentDurationMs(): Long

    /** Current buffer duration in milliseconds. */
    protected abstract fun getBufferDuration(): Long

    /** Current video bitrate. */
    protected abstract fun getBitrate(): Int

    /** Current audio bitrate. */
    protected abstract fun getAudioBitrate(): Int

    /** The currently active media item. */
    protected abstract fun getCurrentMedia(): Media?

    /** Start of the current live window. */
    protected abstract fun getCurrentWindowStart(): Double

    /** Current volume level. */
    protected abstract fun getVolume(): Int

    /** Whether the player is currently muted. */
    protected abstract fun isMuted(): Boolean

    /** Whether the player was muted at startup. */
    protected abstract fun getDefaultMuted(): Boolean

    /** Current playback speed multiplier. */
    protected abstract fun getSpeed(): Float

    /** Name of the player reported in the metadata. */
    protected abstract fun getPlayerName(): String

    /** SDK version reported in the global metadata. */
    protected abstract fun getSdkVersion(): String

    // endregion

    // region DataStores & Managers
    /** Fires heartbeat events while playback is active. */
    private var heartBeat: HeartBeat? =
        HeartBeat({ fireHeartbeatEvent() }, { currentConfig?.heartbeatIntervalMs ?: 0L },
            { !isSessionAlive() }, { isPlaying() })

    private val adMilestone: Milestone = MilestoneImp()
    private val contentMilestone: Milestone = MilestoneImp()

    private val qualifiedView: Milestone = QualifiedMilestoneImp()
    private val adQualifiedView: Milestone = QualifiedMilestoneImp()

    /**
     * All four milestone listeners send through this one proxy, so onDestroy closes it together
     * with them.
     */
    private val sendProxy = SendEventProxy().apply {
        delegate = { event -> sendEvent(event) }
    }

    private val adMilestoneListener = CloseableMilestoneListener(
        { milestone -> Event.Type.Milestone.toEvent(metadata = hashMapOf(MetaData.Type.MILESTONE_PERCENT.value to milestone)) },
        { event -> sendProxy.send(event) }
    )
    private val contentMilestoneListener = CloseableMilestoneListener(
        { milestone -> Event.Type.Milestone.toEvent(metadata = hashMapOf(MetaData.Type.MILESTONE_PERCENT.value to milestone)) },
        { event -> sendProxy.send(event) }
    )

    private val qualifiedViewListener = CloseableMilestoneListener(
        { milestone -> Event.Type.QualifiedView.toEvent(metadata = hashMapOf(MetaData.Type.QUALIFIED_VIEW_SEC.value to milestone)) },
        { event -> sendProxy.send(event) }
    )
    private val adQualifiedViewListener = CloseableMilestoneListener(
        { milestone -> Event.Type.QualifiedView.toEvent(metadata = hashMapOf(MetaData.Type.QUALIFIED_VIEW_SEC.value to milestone)) },
        { event -> sendProxy.send(event) }
    )

    private var stateEventProcessor: StateTransitionProcessor? = null

    /**
     * These stores are resolved from the SDK Koin on first access. Since init touches configStore,
     * the SDK Koin must be ready before an adapter is constructed.
     */
    private val globalStore: MetaDataStore by lazy(KoinPlatformTools.defaultLazyMode()) {
        requireSdkKoin().get<MetaDataStore>()
    }

    private val configStore: ConfigStore by lazy(KoinPlatformTools.defaultLazyMode()) {
        requireSdkKoin().get<ConfigStore>()
    }

    private val stateMachine: StateMachine = StateMachineImp()
    private val contentSessionManager = SessionManager()
    private val adSessionManager = SessionManager()
    private val adBreakSessionManager = SessionManager()

    val id: String by lazy { baseContext.id }

    /** Listeners notified of ad playback events and periodic playhead updates. */
    private val playbackCallbacks: MutableList<AdapterCallbackListener> = mutableListOf()
    private val prefStore = PreferenceStore()
    private val globalPrefStore: PreferenceStore by lazy(KoinPlatformTools.defaultLazyMode()) {
        requireSdkKoin().get<PreferenceStore>(named("GLOBAL_PREF_MANAGER"))
    }
    private val adManager = AdManager()
    private var isLive: Boolean? = null
    protected var adDuration = 0L
        private set
    private var width: Int = 0
    private var height: Int = 0
    private var lastPlayHeadDuration = 0L


    /**
     * This is read from the store on every access, so a newly saved config takes effect without a
     * copy.
     */
    private val currentConfig: AppConfig?
        get() = configStore.get()

    /**
     * Every access re-checks the type, so a BaseContext that is not a BaseContextImp throws
     * IllegalArgumentException here. Because init reads this first, such an adapter fails during
     * construction.
     */
    private val baseContextImp: BaseContextImp
        get() {
            if (baseContext is BaseContextImp) {
                return baseContext
            }
            throw IllegalArgumentException("DzAdapter requires a Internal Space Implementation instance.")
        }

    val metadata: Map<String, Any?>
        get() = baseContext.getMetadata()

    /** Current playhead position in milliseconds. */
    val playHead: Long
        get() = getPlayHeadDuration()

    /** Whether Open Measurement (OMID) is enabled in the loaded config. */
    val omEnabled: Boolean
        get() = currentConfig?.omEnabled ?: true

    var isDestroyed: Boolean = false

    // Env wraps the processor + sender for use by defineAndProcessStates.
    private var env: StateEnv? = null

    init {
        baseContextImp.addTimerListener(this@DzAdapter)
        configStore.addConfigListener(this@DzAdapter)
        adMilestone.addMilestone(adMilestoneListener)
        contentMilestone.addMilestone(contentMilestoneListener)
        qualifiedView.addMilestone(qualifiedViewListener)
        adQualifiedView.addMilestone(adQualifiedViewListener)

        // A config already in the store is applied now instead of waiting for onConfigSaved. The
        // listener was registered just above, so a later config is also picked up.
        val config = configStore.get()
        config?.let {
            onConfigArrived(config)
        }
        // Create the processor once; share it via env across all state definitions.
        stateEventProcessor = StateTransitionProcessor(
            contentSessionManager, adSessionManager, adBreakSessionManager,
            prefStore, globalPrefStore, configStore,
            baseContextImp.getFluxData(), baseContextImp.getGlobalFluxData(), baseContextImp.metadata,
            ::startNewContentSession, ::onNewAdSessionRequested,
            ::clearAdInfo, ::onAdBreakEnded,
            ::onPlaybackEvent, ::onAdSkip, ::getTimeSince
        )
        // env holds both the processor and the send hook.
        env = StateEnv(stateEventProcessor) { e -> sendEvent(e) }
        // States are defined only after the processor exists, because every state definition
        // reaches it through env.
        env?.let { stateMachine.defineAndProcessStates(it) }
    }

    /** Resets player info, state history and per-session stores when a new content session starts. */
    private fun startNewContentSession(sessionId: String) {
        // Clearing flux data and prefStore also resets heartbeatCount and the ad and content
        // flags. Milestone targets are then re-applied from the current config.
        clearPlayerInfo()
        stateMachine.clearHistory()
        baseContextImp.getFluxData().clear()
        prefStore.clear()
        configStore.get()?.let { config ->
            updateMilestones(config)
        }
    }

    /**
     * This is intentionally a no-op. The processor requires the hook, but the adapter has nothing
     * to do when an ad session is requested.
     */
    private fun onNewAdSessionRequested(sessionId: String) {}

    fun setMetadata(metadata: Map<String, Any>) {
        baseContext.setMetadata(metadata)
    }

    fun clearMetadata() {
        baseContext.clearMetadata()
    }

    fun generateEvent(name: String, payload: Map<String, Any>) {
        baseContext.generateEvent(name, payload)
    }

    /** @deprecated Use [io.pritenix.sdk.Pritenix.removeContext] instead. */
    @Deprecated("API warning - Please don't use it directly", ReplaceWith("Pritenix.removeContext()"))
    open fun onDestroy() {
        // STOPPED is set first, while the processor, env and listeners are still wired, so the
        // stop transition is processed like any other. Teardown after this point detaches
        // listeners before resetting and closing them.
        setState(State.Content.STOPPED)
        baseContext.onDestroy()
        stateMachine.finish()
        contentSessionManager.endSession()
        adSessionManager.endSession()
        prefStore.clear()
        stateMachine.finish()

        adMilestone.removeMilestone(adMilestoneListener)
        contentMilestone.removeMilestone(contentMilestoneListener)
        qualifiedView.removeMilestone(qualifiedViewListener)
        adQualifiedView.removeMilestone(adQualifiedViewListener)

        adMilestone.reset()
        contentMilestone.reset()
        qualifiedView.reset()
        adQualifiedView.reset()

        stateEventProcessor?.reset()

        adMilestoneListener.close()
        contentMilestoneListener.close()
        qualifiedViewListener.close()
        adQualifiedViewListener.close()
        sendProxy.close()

        // With heartBeat null, the heartBeat?. calls in onRoutineJobCheck become no-ops if a timer
        // tick still arrives.
        heartBeat?.stopHeartbeat()
        heartBeat = null

        isLive = null
        adDuration = 0L
        width = 0
        height = 0

        resetGlobalPref()
        env?.processor = null
        env?.sender = null
        env = null
        playbackCallbacks.clear()
        configStore.removeConfigListener(this@DzAdapter)
        baseContextImp.removeTimerListener(this@DzAdapter)

        // With stateEventProcessor null, updateDurations in onRoutineJobCheck is skipped from here
        // on.
        stateEventProcessor = null

        isDestroyed = true

        getLogger().v("Context destroyed")
    }

    /**
     * Only these two global counters are cleared. Error counters in global flux data are left as
     * they are.
     */
    private fun resetGlobalPref() {
        listOf(
            FluxData.Type.NUM_REQUESTS_CONTENT, FluxData.Type.NUMBER_OF_VIDEOS_PLAYED
        ).forEach { type ->
            baseContextImp.getGlobalFluxData().clear(type)
        }
    }

    // region Event Sending & Metadata Calculation
    fun sendEvent(event: Event) {
        // The order matters. Metadata and flux values are recomputed, and the player, video and ad
        // maps are copied into the event, all before baseContextImp.sendEvent. That way each event
        // carries values current at send time. If any step throws, the error is logged and this
        // event is dropped.
        try {
            globalStore.put(MetaData.Type.DZ_SDK_VERSION to getSdkVersion())

            defineVideoType(event.videoType)
            calculatePlayerData()
            calculateFluxData()
            updateTimeStamps()
            addMetadataInfo(event)

            baseContextImp.sendEvent(event)
        } catch (e: Throwable) {
            getLogger().e(e.message ?: ("Unable to calculate stamps" + e.message))
        }
    }

    /** Resolves the video type (AD or CONTENT) if not already present on the event. */
    private fun defineVideoType(mediaType: VideoType?) {
        // A video type set on the event wins over the one derived from prefStore. If neither is
        // known, the stored MEDIA_TYPE keeps its previous value.
        val type = mediaType ?: videoType
        type?.let {
             setMetaData(MetaData.Type.MEDIA_TYPE to it.name)
        }
    }

    /** Copies current player, video, and ad metadata into the outgoing [Event]. */
    private fun addMetadataInfo(event: Event) {
        event.player.putAll(baseContextImp.metadata.player())
        event.video.putAll(baseContextImp.metadata.video())
        event.ad.putAll(baseContextImp.metadata.ad())
    }

    /**
     * Recalculates flux metrics (durations, volume, playback rate, buffer, etc.)
     * from the state machine and player properties before every event send.
     */
    private fun calculateFluxData() {
        val contentDuration = stateMachine.stateTime(State.Content.PLAYING)
        val adDuration = stateMachine.adPlayingStateTime()
        setFluxData(FluxData.Type.PLAYBACK_DURATION_CONTENT_MS to contentDuration)
        setFluxData(FluxData.Type.PLAYBACK_DURATION_ADS to adDuration)
        // Total playback is the content time plus the ad time. For example, 30000 ms of content
        // and 5000 ms of ads gives 35000.
        setFluxData(FluxData.Type.PLAYBACK_DURATION to contentDuration + adDuration)

        val pausedDuration = stateMachine.stateTime(State.Content.PAUSED)
        val pausedAdDuration = stateMachine.stateTime(State.Ad.PAUSED)
        setFluxData(FluxData.Type.PAUSE_DURATION_ADS_MS to pausedAdDuration)
        setFluxData(FluxData.Type.PAUSE_DURATION_CONTENT_MS to pausedDuration)
        // Total pause time is the content pause plus the ad pause. For example, 4000 + 1000 = 5000
        // ms.
        setFluxData(FluxData.Type.PAUSE_DURATION_MS to pausedDuration + pausedAdDuration)

        setFluxData(FluxData.Type.VOLUME_LEVEL to getVolume())
        setFluxData(FluxData.Type.PLAYBACK_RATE to getSpeed())
        setFluxData(FluxData.Type.ENGAGEMENT_DURATION to calculateEngagementDuration())
        setFluxData(FluxData.Type.BUFFER_LENGTH_MS to getBufferDuration())
    }

    /** Returns the elapsed engagement duration in ms, or 0 if not yet started. */
    private fun calculateEngagementDuration(): Long {
        // A null start means engagement has not begun, which reports 0 instead of an elapsed time.
        val engagementDuration = DurationsManager.engagementDuration
        return if (engagementDuration != null) {
            Time.now() - engagementDuration
        } else {
            0L
        }
    }

    /** Stores a [FluxData] value in the context-level flux data store. */
    fun setFluxData(fd: FluxData) {
        baseContextImp.getFluxData().put(fd)
    }

    /** Retrieves a typed [FluxData] value from the context-level flux data store. */
    private fun <T> getFluxData(type: FluxData.Type): T? {
        return baseContextImp.getFluxData().get(type)
    }

    /** Stores a [MetaData] entry in the context-level metadata store. */
    protected fun setMetaData(md: MetaData) {
        baseContextImp.metadata.put(md)
    }

    /** Creates and stores a [MetaData] entry from a type/data pair. Null data is ignored. */
    protected fun setMetaData(type: MetaData.Type, data: Any?) {
        val metadata = baseContextImp.metadata
        // Null data is skipped, so any value already stored for the type stays.
        if (data == null) {
            return
        }
        metadata.put(MetaData(type, data))
    }

    /**
     * A rejected or failing transition is logged and swallowed, so callers keep running.
     */
    protected fun setState(state: State, payload: HashMap<String, Any> = hashMapOf()) {
        try {
            stateMachine.setState(state, payload)
            onStateTransition(stateMachine.currentState)
        } catch (e: Throwable) {
            getLogger().e(e.message ?: ("Unable to set state" + e.message))
        }
    }
    // endregion

    // region Video Type
    private val videoType: VideoType?
        get() = when {
            // The ad check comes first, so AD is reported even when content has also started.
            prefStore.isPlayingAd -> {
                VideoType.AD
            }
            prefStore.isContentStarted -> {
                VideoType.CONTENT
            }
            else -> {
                null
            }
        }
    // endregion

    // region Ad Handling
    /**
     * Central handler for all ad-related SDK events.
     *
     * Populates ad break and ad metadata on start, tracks load state,
     * delegates event formatting to [AdManager], and updates ad milestones.
     */
    fun onAdEvent(adEvent: DzAdEvent) {
        // On STARTED, AD_BREAK_ID is set and ad metadata is populated before adManager handles the
        // event. This means the start event it sends already carries them.
        if (adEvent.type == DzAdEventType.STARTED) {
            populateAdBreakInfo()
            val ad: DzAd? = adEvent.ad
            // Ad.Break.STARTED is set only for the first ad of a break.
            if (ad != null && ad.isFirstAd()) {
                 setState(State.Ad.Break.STARTED)
            }
            populateAdInfo(adEvent)
        }

        if (adEvent.type == DzAdEventType.LOADED)  {
            // The LOADED flag is cleared only in onAdSkip.
            prefStore.isAdLoaded = true
        }

        adManager.processAdEvent(
            adEvent,
            { event -> sendEvent(event) },
            { if (isPlaying()) setState(State.Content.PLAYING) },
            { onAdSkip() },
            { s -> setState(s) }
        )

        val ad = adEvent.ad
        // A progress of -1 means the ad reports none, so the player playhead is used instead. A
        // null ad gives 0.
        val progress = if (ad != null && ad.progress == -1L) {
            getPlayHeadDuration()
        } else ad?.progress ?: 0L

        validateAdMilestones(progress)
    }

    /** Handles ad error by incrementing error counters and firing an AdError event. */
    fun onAdError(message: String, code: Int) {
        // The ad error counter is bumped first, then the overall total is recomputed as the ad
        // count plus the content count. For example, 2 ad errors and 1 content error gives 3.
        baseContextImp.getGlobalFluxData().increaseCounter(FluxData.Type.NUMBER_OF_ERRORS_AD)
        baseContextImp.getGlobalFluxData().sumOf(
            FluxData.Type.NUMBER_OF_ERRORS,
            listOf(FluxData.Type.NUMBER_OF_ERRORS_AD, FluxData.Type.NUMBER_OF_ERRORS_CONTENT)
        )
        sendEvent(
            Event.Type.AdError.toAdEvent(
                metadata = hashMapOf(
                    MetaData.Type.ERROR_CODE.value to code,
                    MetaData.Type.ERROR_MSG.value to message
                )
            )
        )
    }

    /**
     * Called when the current ad is skipped. Clears ad metadata, resets the ad flags
     * and ends the ad session.
     */
    private fun onAdSkip() {
        clearAdInfo()
        // All three ad flags are cleared together, so videoType falls back to content or null.
        prefStore.isAdStarted = false
        prefStore.isPlayingAd = false
        prefStore.isAdLoaded = false
        adSessionManager.endSession()
    }

    /** Populates ad-break-level metadata (AD_BREAK_ID). */
    private fun populateAdBreakInfo() {
        setMetaData(MetaData.Type.AD_BREAK_ID to adBreakSessionManager.currentSession().id)
    }
    // endregion

    // region Volume & Mute
    protected open fun onVolumeChanged(playerVolume: Long) {
        // A reported volume of 0 is treated as mute. The Mute or Unmute event is therefore sent
        // before VolumeChange.
        onMuteChange(playerVolume == 0L)

        sendEvent(
            Event.Type.VolumeChange.toEvent()
        )
    }

    protected open fun onMuteChange(mute: Boolean) {
            // Mute is sent every time this is called with true, even if already muted. Unmute is
            // sent only when a prior mute was recorded and the current volume is above 0.
            if (mute) {
                prefStore.isMuted = true
                sendEvent(Event.Type.Mute.toEvent())
            } else if (prefStore.isMuted && getVolume() > 0) {
                prefStore.isMuted = false
                sendEvent(Event.Type.Unmute.toEvent())
            }
    }
    // endregion

    // region Config & Milestones
    /** Called when a config is saved. Sets milestone targets and starts the timer. */
    override fun onConfigSaved(config: AppConfig) {
        onConfigArrived(config)
    }

    private fun onConfigArrived(config: AppConfig) {
        updateMilestones(config)
        // The timer is started with a 200 ms period each time a config arrives.
        baseContextImp.startTimer(200L)
    }

    private fun updateMilestones(config: AppConfig) {
        // A config with no list for a given kind leaves that kind's previous target in place.
        config.contentQv?.let { qv ->
            qualifiedView.setTarget(qv)
        }

        config.adQv?.let { qv ->
            adQualifiedView.setTarget(qv)
        }

        config.contentMilestones?.let { milestones ->
            contentMilestone.setTarget(milestones)
        }

        config.adMilestones?.let { adMilestoneTarget ->
            adMilestone.setTarget(adMilestoneTarget)
        }
    }

    /** Timer callback (~200ms). Drives heartbeat, playhead polling, and milestone checks. */
    override fun onTimerState(state: TimerState) {
        onRoutineJobCheck()
    }

    /** Called every routine tick: updates durations, playhead, heartbeat and milestones. */
    open fun onRoutineJobCheck() {
        // Durations are updated before playhead and heartbeat checks, so a heartbeat fired on this
        // tick sees fresh state times.
        stateEventProcessor?.updateDurations()
        updateRoutinePlayerData()
        heartBeat?.onPlayHeadUpdate()
        heartBeat?.checkHeartbeat()

        validateContentMilestones()

        checkIfPlaybackChanged()
    }

    private fun checkIfPlaybackChanged() {
        // Listeners are notified only when the playhead moved since the last tick. The live window
        // start is passed only when isLive is true, and null otherwise, including while isLive is
        // unknown.
        if (lastPlayHeadDuration != getPlayHeadDuration()) {
            for (callback in playbackCallbacks) {
                callback.onPlaybackUpdate(
                    getPlayHeadDuration(),
                    if (isLive == true) getCurrentWindowStart() else null
                )
            }
            lastPlayHeadDuration = getPlayHeadDuration()
        }
    }

    private fun updateRoutinePlayerData() {
        // The playhead is stored in seconds, using dividedBy(1000).
        setFluxData(FluxData.Type.PLAY_HEAD_POSITION to getPlayHeadDuration().dividedBy(1000L))
    }

    private fun updateTimeStamps() {
        setFluxData(FluxData.Type.TIME_SINCE_AD_BREAK_START to getTimeSince(Event.Type.AdBreakStart))
        setFluxData(FluxData.Type.TIME_SINCE_AD_PAUSED to getTimeSince(Event.Type.AdPause))
        setFluxData(FluxData.Type.TIME_SINCE_AD_STARTED to getTimeSince(Event.Type.PlaybackStartAd))
        setFluxData(FluxData.Type.TIME_SINCE_STARTED to getTimeSince(Event.Type.PlaybackStart))
        setFluxData(FluxData.Type.TIME_SINCE_BUFFER_START to getTimeSince(Event.Type.BufferStart))
        // These three keys all measure time since the same BufferStart event.
        setFluxData(FluxData.Type.TIME_SINCE_BUFFER_START_MS to getTimeSince(Event.Type.BufferStart))
        setFluxData(FluxData.Type.TIME_SINCE_LAST_BUFFER_START_CONTENT_MS to getTimeSince(Event.Type.BufferStart))
        setFluxData(FluxData.Type.TIME_SINCE_LAST_HEARTBEAT to getTimeSince(Event.Type.Heartbeat))
        setFluxData(FluxData.Type.TIME_SINCE_LAST_MILESTONE to getTimeSince(Event.Type.Milestone))
        setFluxData(FluxData.Type.TIME_SINCE_LAST_RENDITION_CHANGE to getTimeSince(Event.Type.RenditionChange))
        setFluxData(FluxData.Type.TIME_SINCE_LAST_STALL_START_CONTENT_MS to getTimeSince(Event.Type.StallStarted))
        setFluxData(FluxData.Type.TIME_SINCE_PAUSED to getTimeSince(Event.Type.Pause))
        setFluxData(FluxData.Type.TIME_SINCE_REQUESTED to getTimeSince(Event.Type.MediaRequest))
        setFluxData(FluxData.Type.TIME_SINCE_SEEK_START to getTimeSince(Event.Type.SeekEnd))
        setFluxData(FluxData.Type.TIME_SINCE_STALL_START to getTimeSince(Event.Type.StallStarted))
    }

    private fun getTimeSince(event: Event.Type): Long {
        return baseContextImp.getEventTimeSince(event)
    }

    private fun validateContentMilestones() {
        // The qualified view counts time spent in Content.PLAYING, not the playhead, so seeking
        // forward does not advance it.
        val contentProgress = stateMachine.stateTime(State.Content.PLAYING)
        // Content milestones and qualified view are not advanced while an ad plays.
        if (!prefStore.isPlayingAd) {
            // Percentage milestones run only when isLive is known to be false. They are skipped
            // while isLive is still null (unknown) and for live streams, where no fixed duration
            // exists.
            if (isLive == false) {
                contentMilestone.updateProgress(getPlayHeadDuration(), getContentDurationMs())
            }
            qualifiedView.updateProgress(contentProgress.dividedBy(1000L), 0L)
        }
    }

    private fun validateAdMilestones(progress: Long) {
        if (prefStore.isPlayingAd) {
            // adDuration comes from populateAdInfo and is 0 before an ad starts or after
            // clearAdInfo.
            adMilestone.updateProgress(progress, adDuration)
            adQualifiedView.updateProgress(progress.dividedBy(1000L), 0L)
        }
    }

    private fun fireHeartbeatEvent() {
        // The count is incremented before sending, so the first heartbeat carries 1. It restarts
        // when prefStore is cleared.
        prefStore.heartbeatCount = prefStore.heartbeatCount + 1
        sendEvent(
            Event.Type.Heartbeat.toEvent(
                metadata = hashMapOf(
                    MetaData.Type.HEARTBEAT_COUNT.value to
                            prefStore.heartbeatCount
                )
            )
        )
    }
    // endregion

    // region Player Info & Advertising info up-dates
    open fun calculatePlayerData() {
        setMetaData(MetaData.Type.READY_STATE to getPlayWhenReady())
        setMetaData(MetaData.Type.PLAYER_NAME to getPlayerName())
        isLive?.let {
            setMetaData(MetaData.Type.STREAMING_TYPE to if (it) "Live" else "VOD")
        }
        // Integer division converts milliseconds to whole seconds. For example, 125900 ms becomes
        // 125.
        setMetaData(MetaData.Type.DURATION to getContentDurationMs() / 1000)
        setMetaData(MetaData.Type.DEFAULT_MUTED to getDefaultMuted())
        setMetaData(MetaData.Type.MUTED to isMuted())
        setMetaData(MetaData.Type.AUTOSTART to getPlayWhenReady())
        setMetaData(MetaData.Type.CONTROLS to false)
        setMetaData(MetaData.Type.PLAYER_HEIGHT to height)
        setMetaData(MetaData.Type.PLAYER_WIDTH to width)
        setMetaData(
            MetaData.Type.ORIENTATION,
            baseContextImp.metadata.get(MetaData.Type.ORIENTATION)
        )
        setMetaData(MetaData.Type.PLAYBACK_RATE_DEFAULT to getSpeed())
        // CASTING defaults to false when it has never been set.
        setMetaData(MetaData.Type.CASTING, baseContextImp.metadata.get(MetaData.Type.CASTING) ?: false)
    }

    /** Extracts DzAd fields into ad metadata (ID, position, duration, creative, etc.). */
    open fun populateAdInfo(adEvent: DzAdEvent) {
        // Without an ad on the event, no ad metadata is written and adDuration keeps its current
        // value.
        val ad: DzAd = adEvent.ad ?: return
        adDuration = ad.duration
        setMetaData(MetaData.Type.AD_SESSION_ID to adSessionManager.currentSession().id)
        setMetaData(MetaData.Type.AD_ID to ad.id)
        setMetaData(MetaData.Type.AD_POSITION to ad.position.name)
        setMetaData(MetaData.Type.AD_TIME_OFFSET to ad.skipTimeOffset)
        setMetaData(MetaData.Type.AD_SYSTEM to ad.adSystem)
        ad.adClickUrl?.let {
            setMetaData(MetaData.Type.AD_CLICK_URL to it)
        }
        // This is whole seconds, truncated. For example, 15500 ms becomes 15.
        setMetaData(MetaData.Type.AD_DURATION_SEC to ad.duration / 1000)
        setMetaData(MetaData.Type.AD_BREAK_ID to adBreakSessionManager.currentSession().id)
        setMetaData(MetaData.Type.AD_CREATIVE_ID to ad.creativeId)
        setMetaData(MetaData.Type.AD_PARTNER to ad.advertiserName)
    }

    /** Removes player-level metadata keys from the store (called when a new content session starts). */
    internal open fun clearPlayerInfo() {
        val metadata = baseContextImp.metadata
        metadata.remove(
            listOf(
                MetaData.Type.MEDIA_TYPE,
                MetaData.Type.READY_STATE,
                MetaData.Type.STREAMING_TYPE,
                MetaData.Type.DURATION,
                MetaData.Type.DEFAULT_MUTED,
                MetaData.Type.MUTED,
                MetaData.Type.AUTOSTART,
                MetaData.Type.CONTROLS,
                MetaData.Type.CASTING,
                MetaData.Type.PLAYER_HEIGHT,
                MetaData.Type.PLAYER_WIDTH,
                MetaData.Type.ORIENTATION,
            )
        )
    }

    /** Clears ad metadata and resets ad-related milestones/QV targets. */
    internal open fun clearAdInfo() {
        val metadata = baseContextImp.metadata
        metadata.remove(
            listOf(
                MetaData.Type.AD_ID,
                MetaData.Type.AD_POSITION,
                MetaData.Type.AD_TIME_OFFSET,
                MetaData.Type.AD_SYSTEM,
                MetaData.Type.AD_CLICK_URL,
                MetaData.Type.AD_DURATION_SEC,
                MetaData.Type.AD_CREATIVE_ID,
                MetaData.Type.AD_PARTNER,
                MetaData.Type.AD_SESSION_ID
            )
        )
        // Ad milestones are reset and their targets re-applied from the config. Missing lists
        // become empty lists, so a cleared ad never inherits stale targets.
        adDuration = 0L
        adMilestone.reset()
        adQualifiedView.reset()
        currentConfig?.let {
            adMilestone.setTarget(it.adMilestones ?: emptyList())
            adQualifiedView.setTarget(it.adQv ?: emptyList())
        }
    }

    /** Clears ad-break metadata (AD_BREAK_ID) when an ad break ends. */
    internal open fun onAdBreakEnded() {
        // Only the break ID is removed. The per-ad keys are cleared separately by clearAdInfo.
        baseContextImp.metadata.remove(listOf(MetaData.Type.AD_BREAK_ID))
    }
    // endregion

    // region Player Events Manual
    fun sendCastEvent(isCasting: Boolean) {
        // The cast event is sent before CASTING is updated, so it carries the previous casting
        // value.
        if (isCasting) {
            sendEvent(Event.Type.CastStart.toEvent())
        } else {
            sendEvent(Event.Type.CastEnd.toEvent())
        }
        setCasting(isCasting)
    }

    fun sendFullScreenEvent(isFullScreen: Boolean) {
        // The fullscreen event is sent before FULLSCREEN is updated, so it carries the previous
        // value.
        if (isFullScreen) {
            sendEvent(Event.Type.Fullscreen.toEvent())
        } else {
            sendEvent(Event.Type.ExitFullscreen.toEvent())
        }
        setMetaData(MetaData.Type.FULLSCREEN to isFullScreen)
    }

    /**
     * These dimensions reach metadata only on the next sendEvent, through calculatePlayerData.
     */
    fun setPlayerDimensions(height: Int, width: Int) {
        this.width = width
        this.height = height
    }

    fun setPlayerVersion(versionName: String) {
        setMetaData(MetaData.Type.PLAYER_VERSION to versionName)
    }

    // endregion

    // region Rendition (ABR) Tracking
    /**
     * Called when the video track changes. Stores the new resolution/bitrate in flux data
     * and fires a [Event.Type.RenditionChange] event if the bitrate actually changed.
     *
     * No event is sent on the first call (when the stored bitrate was 0).
     */
    internal fun onTrackChange(width: Int, height: Int, newBitrate: Int) {
        // Tracks reporting a zero width, height or bitrate are ignored entirely, and no flux
        // values are changed.
        if (width == 0 || height == 0 || newBitrate == 0) return
        // The previous bitrate is read before BITRATE is overwritten. On the first track it is 0,
        // which suppresses the RenditionChange event.
        val lastBitrate = getFluxData<Int?>(FluxData.Type.BITRATE) ?: 0
        setFluxData(FluxData.Type.RENDITION_HEIGHT to height)
        setFluxData(FluxData.Type.RENDITION_NAME to "${height}p")
        setFluxData(FluxData.Type.RENDITION_WIDTH to width)
        setFluxData(FluxData.Type.BITRATE to newBitrate)
        setFluxData(FluxData.Type.RENDITION_VIDEO_BITRATE_KBPS to newBitrate)
        setFluxData(FluxData.Type.RENDITION_AUDIO_BITRATE_KBPS to getAudioBitrate())
        sendResolutionChangeEvent(newBitrate, lastBitrate)
    }
    // endregion

    // region CAST
    private fun setCasting(isCasting: Boolean) {
        setMetaData(MetaData.Type.CASTING to isCasting)
    }
    // endregion

    protected fun setIsLive(isLive: Boolean) {
        this.isLive = isLive
    }

    protected fun isPlayingAd(): Boolean {
        return prefStore.isPlayingAd
    }

    protected fun isAdLoaded(): Boolean {
        return prefStore.isAdLoaded
    }

    // region Media Interface
    private fun sendResolutionChangeEvent(bitrate: Int, lastBitrate: Int) {
        // The direction compares the old and new bitrate. For example, 2500 to 1200 gives "down"
        // and 1200 to 2500 gives "up". An unchanged bitrate sends nothing.
        if (lastBitrate > 0 && bitrate > 0 && lastBitrate != bitrate) {
            sendEvent(Event.Type.RenditionChange.toEvent(metadata = hashMapOf(
                MetaData.Type.ABS_SHIFT.value to if (lastBitrate > bitrate) "down" else "up"
            )))
        }
    }
    // endregion

    // region PlayState Callback
    /** Forwards ad playback events to registered playback listeners. */
    private fun onPlaybackEvent(event: DzPlaybackEvent) {
        for (callback in playbackCallbacks) {
            callback.onAdPlaybackEvents(event)
        }
    }

    // endregion

    // region State Callback
    /** Records the latest state in the preference store. */
    override fun onStateTransition(newState: State) {
        // The state is kept in prefStore, so startNewContentSession clears it along with the other
        // flags.
        prefStore.currState = newState
    }
    // endregion

    // region Position Callback
    /** Registers a listener to receive ad playback events and playhead position updates. */
    fun addPlaybackListener(listener: AdapterCallbackListener) {
        playbackCallbacks.add(listener)
    }

    /** Removes a previously registered ad-playback listener. */
    fun removePlaybackListener(listener: AdapterCallbackListener) {
        playbackCallbacks.remove(listener)
    }
    // endregion

    /** Whether the content or the ad session is still alive. */
    protected fun isSessionAlive(): Boolean {
        // The heartbeat stops once both the content and the ad session have ended.
        return contentSessionManager.isAlive() || adSessionManager.isAlive()
    }

    // region MilestoneListener
    /** Fires a [Event.Type.Milestone] event for content or ad milestones. Ignores 0%. */
    override fun onMilestone(milestone: Int) {
        // A 0 value is ignored, so no event is sent for the starting point.
        if (milestone == 0) {
            return
        }
        sendEvent(
            Event.Type.Milestone.toEvent(
                metadata = hashMapOf(
                    MetaData.Type.MILESTONE_PERCENT.value to milestone
                )
            )
        )
    }

    /** Fires a [Event.Type.QualifiedView] event when the content/ad qualified view threshold is met. */
    override fun onQualifiedView(qualifiedView: Int) {
        // A 0 value is ignored, so no event is sent for the starting point.
        if (qualifiedView == 0) {
            return
        }
        sendEvent(
            Event.Type.QualifiedView.toEvent(
                metadata = hashMapOf(
                    MetaData.Type.QUALIFIED_VIEW_SEC.value to qualifiedView
                )
            )
        )
    }
    // endregion
}
