/*
 * Supplies the Android main-thread dispatcher as the platform coroutine dispatcher.
 */
package io.pritenix.sdk

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal fun dispatcher(): CoroutineDispatcher {
    return Dispatchers.Main
}
