// Stand-in for the Bitmovin player's sources (see Player.kt): what an app loads.
package com.bitmovin.player.api.source

enum class SourceType { Hls, Dash, Smooth, Progressive }

class SubtitleTrack(val url: String, val language: String?)

class SourceConfig(
    val url: String,
    val type: SourceType,
    val title: String? = null,
    val description: String? = null,
    val subtitleTracks: List<SubtitleTrack> = emptyList()
)

class Source(val config: SourceConfig)
