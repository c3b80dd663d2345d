// Stand-in for the Bitmovin player's media types (see Player.kt).
package com.bitmovin.player.api.media

enum class MediaType { Audio, Video }
