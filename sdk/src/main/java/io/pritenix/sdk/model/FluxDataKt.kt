/*
 * Declares a top-level set of FluxData types, which the JvmName annotation places in a Java class
 * named FluxDataKt, so Java reaches it through FluxDataKt.getIgnoreIfZero().
 */
@file:JvmName("FluxDataKt")

package io.pritenix.sdk.model

/**
 * setOf keeps the listed order when iterating and gives constant-time contains checks.
 */
val ignoreIfZero = setOf(
    FluxData.Type.BITRATE,
    FluxData.Type.PLAYBACK_DURATION,
    FluxData.Type.ENGAGEMENT_DURATION,
    FluxData.Type.BUFFER_LENGTH_MS,
    FluxData.Type.PLAYBACK_DURATION_CONTENT_MS,
    FluxData.Type.BUFFER_DURATION_CONTENT_MS,
    FluxData.Type.TOTAL_BUFFER_TIME,
    FluxData.Type.RENDITION_AUDIO_BITRATE,
    FluxData.Type.RENDITION_AUDIO_BITRATE_KBPS,
    FluxData.Type.RENDITION_VIDEO_BITRATE_KBPS,
    FluxData.Type.RENDITION_VIDEO_BITRATE
)
