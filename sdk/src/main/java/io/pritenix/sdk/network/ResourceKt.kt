/*
 * Runs a block with the non-null data only when the resource succeeded.
 */
package io.pritenix.sdk.network

inline fun <reified T> Resource<T?>.ifSuccess(block: (T) -> Unit): Resource<T> {
    if (isSuccess) {
        block(checkNotNull(data))
    }
    return this as Resource<T>
}
