/*
 * Wraps a SharedFlow in CSharedFlow by passing it to that constructor.
 */
package io.pritenix.sdk

import kotlinx.coroutines.flow.SharedFlow

fun <T> SharedFlow<T>.wrap(): CSharedFlow<T> = CSharedFlow(this)
