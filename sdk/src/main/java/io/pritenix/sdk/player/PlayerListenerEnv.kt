/*
 * Groups optional callbacks and value suppliers as mutable nullable function properties, all
 * defaulting to null, so holders can push state, metadata and flux updates or query playback
 * status; callers must use safe calls before invoking any of them.
 */
package io.pritenix.sdk.player

import io.pritenix.sdk.model.FluxData
import io.pritenix.sdk.model.MetaData
import io.pritenix.sdk.stateMachine.timeSync.model.State

/**
 * isLiveSupplier is doubly nullable: the property may be unset, and a set supplier may still
 * return null, so both cases need handling.
 */
class PlayerListenerEnv(
    var setStateInFluxData: ((DzPlayerState) -> Unit)? = null,
    var setState: ((State, HashMap<String, Any>) -> Unit)? = null,
    var setLiveState: ((Boolean) -> Unit)? = null,
    var isPlayingAd: (() -> Boolean)? = null,
    var isSessionAlive: (() -> Boolean)? = null,
    var playWhenReady: (() -> Boolean)? = null,
    var isPlaying: (() -> Boolean)? = null,
    var updateMetadataWithMedia: (() -> Unit)? = null,
    var onTrackChange: ((Int, Int, Int) -> Unit)? = null,
    var setPlayerDimensions: ((Int, Int) -> Unit)? = null,
    var onVolumeChanged: ((Long) -> Unit)? = null,
    var setFlux: ((FluxData) -> Unit)? = null,
    var setMeta: ((MetaData.Type, Any) -> Unit)? = null,
    var bitrate: (() -> Int)? = null,
    var trackIndex: (() -> Int)? = null,
    var isLiveSupplier: (() -> Boolean?)? = null
) {

    /**
     * Nulls all sixteen references so no held lambda, or anything it captures, stays reachable
     * through this object; later safe calls then yield null.
     */
    fun clear() {
        this.setStateInFluxData = null
        this.setState = null
        this.setLiveState = null
        this.isPlayingAd = null
        this.isSessionAlive = null
        this.playWhenReady = null
        this.isPlaying = null
        this.updateMetadataWithMedia = null
        this.onTrackChange = null
        this.setPlayerDimensions = null
        this.onVolumeChanged = null
        this.setFlux = null
        this.setMeta = null
        this.bitrate = null
        this.trackIndex = null
        this.isLiveSupplier = null
    }
}
