/*
 * Provides a coroutine scope that logs uncaught failures and republishes them on a flow instead of
 * crashing. Its context joins a supervisor job, the exception handler and a one-at-a-time slice of
 * the default dispatcher, so a failing launched coroutine leaves its siblings running.
 */
package io.pritenix.sdk.threading

import io.pritenix.sdk.logs.getLogger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

class ThreadingScopeImp : ThreadingScope {
    private val _errorsState = MutableSharedFlow<Throwable>(extraBufferCapacity = 1)
    private val parentJob: CompletableJob = SupervisorJob()
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        getLogger().e("CoroutineException")
        // tryEmit never suspends; the one extra buffer slot holds an error for a slow collector,
        // and with no collector the error is lost.
        _errorsState.tryEmit(exception)
    }
    override val coroutineScope: CoroutineScope = CoroutineScope(getCoroutineContext())

    override val errorsState: SharedFlow<Throwable>
        get() = _errorsState

    private fun getCoroutineContext(): CoroutineContext {
        // One coroutine runs at a time, so events are queued and numbered in the order they are made.
        return parentJob + exceptionHandler + Dispatchers.Default.limitedParallelism(1)
    }

}
