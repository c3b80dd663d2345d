/*
 * Exposes a coroutine scope together with a stream of its uncaught errors.
 */
package io.pritenix.sdk.threading

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow

interface ThreadingScope {
    val coroutineScope: CoroutineScope
    val errorsState: SharedFlow<Throwable>
}
