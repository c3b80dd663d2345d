/*
 * Exposes typed properties over PreferenceStore, each bound to one Preference.Type key. Getters
 * read through the store's generic get and fall back to 0, 0L or false when the key is absent.
 * Setters write a Preference built with `to`. Reads and writes share the one store, so a property
 * keeps its value until reset or clear removes its key.
 */
package io.pritenix.sdk.data.memory

import io.pritenix.sdk.model.Preference
import io.pritenix.sdk.model.to
import io.pritenix.sdk.stateMachine.timeSync.model.State

/**
 * The time is stored under LastContentUpdateDuration, so reset on that type also returns this
 * property to 0.
 */
internal var PreferenceStore.ctPosUpdateTime: Long
    get() = this[Preference.Type.LastContentUpdateDuration] ?: 0L
    set(value) {
        put(Preference.Type.LastContentUpdateDuration to value)
    }

/**
 * Counters start at 0 and callers increment by reading then assigning; for example, ctPlayedCount
 * += 1 on an empty store writes 1.
 */
internal var PreferenceStore.ctPlayedCount: Int
    get() = this[Preference.Type.ContentPlayed] ?: 0
    set(value) {
        put(Preference.Type.ContentPlayed to value)
    }

internal var PreferenceStore.ctRequestedCount: Int
    get() = this[Preference.Type.ContentRequested] ?: 0
    set(value) {
        put(Preference.Type.ContentRequested to value)
    }

internal var PreferenceStore.isStalling: Boolean
    get() = this[Preference.Type.IsStalling] ?: false
    set(value) {
        put(Preference.Type.IsStalling to value)
    }

internal var PreferenceStore.isAdStarted: Boolean
    get() = this[Preference.Type.IsAdStarted] ?: false
    set(value) {
        put(Preference.Type.IsAdStarted to value)
    }

internal var PreferenceStore.isAdPaused: Boolean
    get() = this[Preference.Type.IsAdPaused] ?: false
    set(value) {
        put(Preference.Type.IsAdPaused to value)
    }

internal var PreferenceStore.isContentStarted: Boolean
    get() = this[Preference.Type.IsCtStarted] ?: false
    set(value) {
        put(Preference.Type.IsCtStarted to value)
    }

internal var PreferenceStore.isContentPaused: Boolean
    get() = this[Preference.Type.IsCtPaused] ?: false
    set(value) {
        put(Preference.Type.IsCtPaused to value)
    }

/**
 * Nullable with no default, so an unset play head reads as null rather than 0.
 */
internal var PreferenceStore.ctPlayingPos: Long?
    get() = this[Preference.Type.PlayHead]
    set(value) {
        // Assigning null skips put, so any earlier play head stays in place; only reset or clear
        // removes it.
        value?.let { playHead -> put(Preference.Type.PlayHead to playHead) }
    }

internal var PreferenceStore.lastDurUpdateTime: Long
    get() = this[Preference.Type.LastDurUpdateTime] ?: 0L
    set(value) = put(Preference.Type.LastDurUpdateTime to value)

internal var PreferenceStore.adPosUpdateTime: Long
    get() = this[Preference.Type.AdPosUpdateTime] ?: 0L
    set(value) {
        put(Preference.Type.AdPosUpdateTime to value)
    }

internal var PreferenceStore.currState: State?
    get() = this[Preference.Type.CurrentState]
    set(value) {
        // As with the play head, a null state is ignored and the previous state stays.
        value?.let { state -> put(Preference.Type.CurrentState to state) }
    }

internal var PreferenceStore.heartbeatCount: Int
    get() = this[Preference.Type.HeartbeatCount] ?: 0
    set(value) {
        put(Preference.Type.HeartbeatCount to value)
    }

internal var PreferenceStore.nextHeartbeatTime: Long
    get() = this[Preference.Type.NextHeartBeatTime] ?: 0L
    set(value) {
        put(Preference.Type.NextHeartBeatTime to value)
    }

internal var PreferenceStore.isMuted: Boolean
    get() = this[Preference.Type.IsMuted] ?: false
    set(value) {
        put(Preference.Type.IsMuted to value)
    }

internal var PreferenceStore.totalAdBreakTime: Long
    get() = this[Preference.Type.TotalAdBreakTime] ?: 0L
    set(value) {
        put(Preference.Type.TotalAdBreakTime to value)
    }


internal var PreferenceStore.totalAdPlaybackTime: Long
    get() = this[Preference.Type.TotalAdPlaybackTime] ?: 0L
    set(value) {
        put(Preference.Type.TotalAdPlaybackTime to value)
    }

/**
 * Stored under the LastUpdateDuration key, and reads false when unset.
 */
internal var PreferenceStore.activeSinceLastHeartbeat: Boolean
    get() = this[Preference.Type.LastUpdateDuration] ?: false
    set(value) {
        put(Preference.Type.LastUpdateDuration to value)
    }

internal var PreferenceStore.isPlayingAd: Boolean
    get() = this[Preference.Type.IsPlayingAd] ?: false
    set(value) {
        put(Preference.Type.IsPlayingAd to value)
    }

/**
 * Like the other flags, this reads false until first assigned, and clear returns every flag here
 * to false.
 */
internal var PreferenceStore.isAdLoaded: Boolean
    get() = this[Preference.Type.IsAdLoaded] ?: false
    set(value) {
        put(Preference.Type.IsAdLoaded to value)
    }
