/*
 * Immutable data-class value grouping a bitrate with height and width.
 */
package io.pritenix.sdk.player

data class TrackInfo(
    val bitrate: Int,
    val height: Int,
    val width: Int
)
