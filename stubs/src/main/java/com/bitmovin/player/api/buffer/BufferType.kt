// Stand-in for the Bitmovin player's buffer types (see Player.kt).
package com.bitmovin.player.api.buffer

enum class BufferType { ForwardDuration, BackwardDuration }

/** The buffered duration in seconds. */
class BufferLevel(val level: Double)
