/*
 * Pairs an optional state processor with an optional event sender; send forwards an event to the
 * sender, or drops it when none is set.
 */
package io.pritenix.sdk

import io.pritenix.sdk.domain.StateTransitionProcessor
import io.pritenix.sdk.model.Event

class StateEnv(
    var processor: StateTransitionProcessor?,
    var sender: ((event: Event) -> Unit)?) {

    fun send(e: Event) {
        sender?.invoke(e)
    }
}
