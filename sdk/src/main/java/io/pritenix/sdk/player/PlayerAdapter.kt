/*
 * Connects a DzPlayer to the DzAdapter base. On construction it registers a
 * DelegatingPlayerListener, and the PlayerListenerEnv of lambdas behind that listener routes
 * player callbacks back into this adapter's state, flux-data and metadata setters. It then sends a
 * PlayerReady event. Getters read player properties on demand, and most of them return a default
 * (false, 0, -1.0 or "Unknown") when the player throws. Media metadata takes its streaming
 * protocol from the mime type first and from the URL extension second, and onDestroy detaches the
 * listener and clears the player before the base teardown runs.
 */
package io.pritenix.sdk.player

import io.pritenix.sdk.BaseContext
import io.pritenix.sdk.DzAdapter
import io.pritenix.sdk.data.memory.to
import io.pritenix.sdk.model.Event
import io.pritenix.sdk.model.FluxData
import io.pritenix.sdk.model.Media
import io.pritenix.sdk.model.MetaData.Type
import io.pritenix.sdk.model.toEvent
import io.pritenix.sdk.stateMachine.timeSync.model.State
import io.pritenix.sdk.utils.validateDuration

class PlayerAdapter(
    private val player: DzPlayer,
    baseContext: BaseContext
) : DzAdapter(baseContext) {

    /**
     * Each entry forwards to a method of this adapter, so the listener reaches adapter state only
     * through these lambdas; trackIndex and isLiveSupplier read the player directly instead.
     */
    private val listenerEnv = PlayerListenerEnv(
        setStateInFluxData = { state -> setStateInFluxData(state) },
        setState = { state: State, triggerEvent -> setState(state, triggerEvent) },
        setLiveState = { isLive -> setIsLive(isLive) },
        isPlayingAd = { isPlayingAd() },
        isSessionAlive = { isSessionAlive() },
        playWhenReady = { getPlayWhenReady() },
        isPlaying = { isPlaying() },
        updateMetadataWithMedia = { updateMetadataWithMedia() },
        onTrackChange = { width, height, bitrate -> onTrackChange(width, height, bitrate) },
        // dimensions are handed on as (height, width)
        setPlayerDimensions = { width, height -> setPlayerDimensions(height, width) },
        onVolumeChanged = { volume -> onVolumeChanged(volume) },
        setFlux = { fluxData -> setFluxData(fluxData) },
        setMeta = { type, value -> setMetaData(type, value) },
        bitrate = { getBitrate() },
        trackIndex = { player.trackIndex },
        isLiveSupplier = { player.isLive }
    )

    private val listener = DelegatingPlayerListener(listenerEnv)

    /**
     * Property initializers run in declaration order before this block, so listener is already
     * built when it is registered here; moving its declaration below init would register an
     * uninitialized value.
     */
    init {
        player.addListener(listener)
        sendEvent(Event.Type.PlayerReady.toEvent())
    }

    /**
     * Set state in flux data
     */
    private fun setStateInFluxData(playerState: DzPlayerState) {
        val fluxDataType = FluxData.Type.PLAYER_STATE
        // Ready is split by playWhenReady, so a ready player that is told not to play reports
        // "paused" rather than "playing".
        val stateStr = when (playerState) {
            is DzPlayerState.Idle -> "idle"
            is DzPlayerState.Ready -> if (player.playWhenReady) "playing" else "paused"
            is DzPlayerState.Ended -> "ended"
            is DzPlayerState.Buffering -> "buffering"
        }
        setFluxData(fluxDataType to stateStr)
    }

    /**
     * Update metadata with media
     */
    private fun updateMetadataWithMedia() {
        // Without a current media item no metadata or flux data is written.
        val media = getCurrentMedia() ?: return
        // The value is already a protocol name, and a second conversion leaves it unchanged,
        // because no name such as "HLS" or "MP4" contains any of the mime substrings and so it
        // falls through to else.
        streamingProtocol(media.url, media.mimeType)?.let {
            setMetaData(
                Type.STREAMING_PROTOCOL,
                convertMimeTypeToProtocol(it)
            )
        }
        setMetaData(Type.TITLE, media.title)
        setMetaData(Type.SOURCE, media.url)
        setMetaData(Type.ASSET_ID, media.assetId)
        // SUBTITLES is true only for a non-blank language, but CURRENT_SUBTITLES below is set for
        // any non-null value, blank ones included.
        setMetaData(Type.SUBTITLES, !media.closeCaptionLang.isNullOrBlank())
        setMetaData(Type.DESCRIPTION, media.secondaryTitle)
        media.closeCaptionLang?.let {
            setFluxData(FluxData.Type.CURRENT_SUBTITLES to it)
        }
    }

    /**
     * Streaming protocol
     */
    private fun streamingProtocol(url: String?, mimeType: String?): String? {
        // Any non-null mime type comes back non-null, unknown ones unchanged, so the URL extension
        // is used only when mimeType is null; for example "audio/mpeg" stays "audio/mpeg" and the
        // URL is ignored.
        return convertMimeTypeToProtocol(mimeType) ?: convertURLExtensionToProtocol(url)
    }

    /**
     * Convert mime type to protocol
     */
    private fun convertMimeTypeToProtocol(mimeType: String?): String? {
        if (mimeType == null) return null
        // Checks run top to bottom, case-insensitive, and the first substring match wins.
        return when {
            mimeType.contains("application/x-mpegURL", ignoreCase = true) -> "HLS"
            mimeType.contains("application/dash+xml", ignoreCase = true) -> "DASH"
            mimeType.contains("application/octet-stream", ignoreCase = true) -> "Smooth"
            mimeType.contains("video/x-flv", ignoreCase = true) -> "Flash"
            mimeType.contains("video/mp4", ignoreCase = true) -> "MP4"
            mimeType.contains("video/MP2T", ignoreCase = true) -> "MPEG2-TS"
            mimeType.contains("video/3gpp", ignoreCase = true) -> "3GPP"
            mimeType.contains("video/quicktime", ignoreCase = true) -> "Quicktime"
            mimeType.contains("video/x-msvideo", ignoreCase = true) -> "AVI"
            mimeType.contains("video/x-ms-wmv", ignoreCase = true) -> "Windows Media"
            else -> mimeType
        }
    }

    /**
     * Convert URL extension to protocol
     */
    private fun convertURLExtensionToProtocol(url: String?): String? {
        if (url == null) return null
        // The extension is whatever follows the last '.', matched case-sensitively, and it is
        // empty when there is no dot; "a.m3u8?x=1" yields "m3u8?x=1" and therefore null.
        return when (url.substringAfterLast('.', "")) {
            "mp4", "m4v", "m4a", "m4p", "m4b", "m4r" -> "MP4"
            "mov" -> "Quicktime"
            "avi" -> "AVI"
            "wmv" -> "Windows Media"
            "flv" -> "Flash"
            "3gp" -> "3GPP"
            "m3u8" -> "HLS"
            "m3u" -> "HLS"
            "ts" -> "MPEG2-TS"
            else -> null
        }
    }

    /**
     * On destroy
     */
    @Deprecated(
        "API warning - Please don't use it directly",
        ReplaceWith("Pritenix.removeContext()")
    )
    /**
     * The listener is cleared first so no callback reaches the adapter while the player and the
     * base are being torn down.
     */
    override fun onDestroy() {
        listener.clear()
        player.onClear()
        super.onDestroy()
    }

    /**
     * Player reads are wrapped so that a throwing player yields a neutral default instead of an
     * exception.
     */
    override fun getPlayWhenReady(): Boolean =
        try {
            player.playWhenReady
        } catch (e: Exception) {
            false
        }

    /**
     * Unlike the wrapped getters, exceptions from this read reach the caller.
     */
    override fun getSpeed(): Float =
        player.speed

    override fun isPlaying(): Boolean =
        try {
            player.isPlaying
        } catch (e: Exception) {
            false
        }

    override fun isPause(): Boolean =
        try {
            // Because the fallback is false here as well, a failing player reports neither playing
            // nor paused.
            !player.isPlaying
        } catch (e: Exception) {
            false
        }

    override fun getPlayHeadDuration(): Long =
        try {
            player.currentPosition
        } catch (e: Exception) {
            0L
        }

    override fun getContentDurationMs(): Long =
        try {
            player.contentDuration.validateDuration()
        } catch (e: Exception) {
            0L
        }

    override fun getBufferDuration(): Long =
        try {
            player.bufferDuration.validateDuration()
        } catch (e: Exception) {
            0L
        }

    override fun getBitrate(): Int =
        try {
            player.bitrate
        } catch (e: Exception) {
            0
        }

    override fun getVolume(): Int =
        try {
            player.volume
        } catch (e: Exception) {
            0
        }

    override fun isMuted(): Boolean =
        try {
            player.isMuted
        } catch (e: Exception) {
            false
        }

    override fun getDefaultMuted(): Boolean =
        try {
            player.defaultMuted
        } catch (e: Exception) {
            false
        }

    override fun getAudioBitrate(): Int =
        try {
            player.audioBitrate
        } catch (e: Exception) {
            0
        }

    override fun getCurrentMedia(): Media? =
        player.currentMediaItem

    override fun getCurrentWindowStart(): Double =
        try {
            // A fallback of -1.0 keeps a failed read distinguishable from a window that starts at
            // 0.
            player.currentWindowStart
        } catch (e: Exception) {
            -1.0
        }

    override fun getPlayerName(): String =
        try {
            player.name
        } catch (e: Exception) {
            "Unknown"
        }

    override fun getSdkVersion(): String =
        player.sdkVersion
}
