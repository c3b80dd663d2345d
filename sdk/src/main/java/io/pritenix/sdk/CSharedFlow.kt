/*
 * Wraps a SharedFlow so callers can subscribe with a callback and stop by closing the returned
 * handle.
 */
package io.pritenix.sdk

import java.io.Closeable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class CSharedFlow<T>(
    origin: SharedFlow<T>
) : SharedFlow<T> by origin {

    fun watch(block: (T) -> Unit): Closeable {
        // Each watch gets its own Job, so closing a handle cancels only that collection, which
        // runs on dispatcher().
        val job = Job()
        onEach {
            block(it)
        }.launchIn(CoroutineScope(dispatcher() + job))
        return object : Closeable {
            override fun close() {
                job.cancel()
            }
        }
    }
}
