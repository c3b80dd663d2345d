/*
 * Forwards each event to a replaceable callback; with none set, or after close, sending does
 * nothing.
 */
package io.pritenix.sdk.utils

import io.pritenix.sdk.model.Event

class SendEventProxy {
    var delegate: ((Event) -> Unit)? = null
    fun send(e: Event) = delegate?.invoke(e)
    fun close() {
        delegate = null
    }
}
