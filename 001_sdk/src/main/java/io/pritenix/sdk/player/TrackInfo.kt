package io.pritenix.sdk.player

/**
 * Positional arguments run bitrate, height, width, with height before width.
 */
data class TrackInfo(
    val bitrate: kotlin.Int,
    val height: kotlin.Int,
    val width: kotlin.Int
)
