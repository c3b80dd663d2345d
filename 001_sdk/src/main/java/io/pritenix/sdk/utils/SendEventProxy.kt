package io.pritenix.sdk.utils

class SendEventProxy {
    var delegate: ((io.pritenix.sdk.model.Event) -> Unit)? = null
    /**
     * Events sent while no delegate is set, or after close(), are dropped.
     */
    fun send(e: io.pritenix.sdk.model.Event) = delegate?.invoke(e)
    fun close() {
        delegate = null
    }
}
