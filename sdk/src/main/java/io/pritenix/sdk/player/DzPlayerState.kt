/*
 * A closed set of four playback states, built with integers 1 to 4 that match the codes
 * wrapperStateFrom maps back.
 */
package io.pritenix.sdk.player

sealed class DzPlayerState private constructor(value: Int) {

    data object Idle : DzPlayerState(1)
    data object Buffering : DzPlayerState(2)
    data object Ready : DzPlayerState(3)
    data object Ended : DzPlayerState(4)

}
