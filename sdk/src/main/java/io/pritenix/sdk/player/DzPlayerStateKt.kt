@file:JvmName("DzPlayerStateKt")

package io.pritenix.sdk.player

/** Maps an integer playback state to [DzPlayerState]; unknown values map to [DzPlayerState.Idle]. */
fun wrapperStateFrom(state: Int): DzPlayerState = when (state) {
    2 -> DzPlayerState.Buffering
    3 -> DzPlayerState.Ready
    4 -> DzPlayerState.Ended
    else -> DzPlayerState.Idle
}

/**
 * The receiver is nullable. A null state equals no object, so each of these checks returns false.
 */
val DzPlayerState?.isIdle: Boolean get() = this == DzPlayerState.Idle
val DzPlayerState?.isBuffering: Boolean get() = this == DzPlayerState.Buffering
val DzPlayerState?.isReady: Boolean get() = this == DzPlayerState.Ready
val DzPlayerState?.isEnded: Boolean get() = this == DzPlayerState.Ended
