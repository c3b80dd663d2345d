/*
 * Builds a Pritenix context directly from an ExoPlayer by wrapping it in ExoPlayerImpl and a
 * PlayerAdapter.
 */
package io.pritenix.sdk.exoplayer

import android.annotation.SuppressLint
import com.google.android.exoplayer2.ExoPlayer
import io.pritenix.sdk.BaseContext
import io.pritenix.sdk.BaseContextFactory
import io.pritenix.sdk.Pritenix
import io.pritenix.sdk.DzAdapter
import io.pritenix.sdk.player.PlayerAdapter

@SuppressLint("UnsafeExperimentalUsageError")
fun Pritenix.createContext(
    exoPlayer: ExoPlayer,
    eventSpace: BaseContext = BaseContextFactory.create()
): DzAdapter {
    // Any call that omits eventSpace gets a new one from the factory.
    return createContext(adapter = PlayerAdapter(ExoPlayerImpl(exoPlayer), eventSpace))
}
