/*
 * Events delivered to SDK clients, each exposed through data: SdkInit carries a message string and
 * SdkError a throwable.
 */
package io.pritenix.sdk

sealed class SdkEvent<T : Any>(val data: T) {
    data class SdkInit(val apiKey: String) : SdkEvent<String>(apiKey)
    data class SdkError(val exception: Throwable) : SdkEvent<Throwable>(exception)
}
