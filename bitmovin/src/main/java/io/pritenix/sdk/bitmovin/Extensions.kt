/*
 * Adds a Pritenix entry point that wraps a Bitmovin Player in BitmovinPlayerImpl and
 * PlayerAdapter, creating a fresh BaseContext unless one is supplied.
 */
package io.pritenix.sdk.bitmovin

import com.bitmovin.player.api.Player
import io.pritenix.sdk.BaseContext
import io.pritenix.sdk.BaseContextFactory
import io.pritenix.sdk.Pritenix
import io.pritenix.sdk.DzAdapter
import io.pritenix.sdk.player.PlayerAdapter

fun Pritenix.createContext(
    player: Player,
    eventSpace: BaseContext = BaseContextFactory.create()
): DzAdapter {
    return createContext(PlayerAdapter(BitmovinPlayerImpl(player), eventSpace))
}
