/*
 * Turns one player ad event into either an outgoing ad analytics event or an ad state change,
 * using callbacks the caller supplies; the class keeps no state of its own. A completed or skipped
 * ad that is last in its break also ends the break.
 */
package io.pritenix.sdk.ad

import io.pritenix.sdk.model.Event
import io.pritenix.sdk.model.toAdEvent
import io.pritenix.sdk.stateMachine.timeSync.model.State

internal class AdManager() {
    fun processAdEvent(
        adEvent: DzAdEvent,
        sendEvent: (Event) -> Unit,
        adBreakFinished: () -> Unit,
        onAdSkipped: () -> Unit,
        setState: (State) -> Unit
    ) {
        // Event types not matched below fall to else and are ignored.
        when (adEvent.type) {
            DzAdEventType.LOADED -> {
                sendEvent(Event.Type.MediaLoadedAd.toAdEvent())
            }
            DzAdEventType.IMPRESSION -> {
                sendEvent(Event.Type.AdImpression.toAdEvent())
            }
            DzAdEventType.COMPLETED -> {
                setState(State.Ad.COMPLETED)
                // With a null ad only Ad.COMPLETED is set, and the break stays open.
                adEvent.ad?.let { ad ->
                    if (ad.isLastAd()) {
                        // For example, with ad 3 of 3 the state goes COMPLETED, then Break.ENDED,
                        // and then adBreakFinished runs.
                        setState(State.Ad.Break.ENDED)
                        adBreakFinished()
                    }
                }
            }
            DzAdEventType.STARTED -> {
                setState(State.Ad.PLAYING)
            }
            DzAdEventType.SKIPPED -> {
                setState(State.Ad.SKIPPED)
                adEvent.ad?.let { ad ->
                    if (ad.isLastAd()) {
                        setState(State.Ad.Break.ENDED)
                        adBreakFinished()
                    }
                }
            }
            DzAdEventType.AD_BUFFERING -> {
                setState(State.Ad.BUFFERING)
            }
            DzAdEventType.CLICKED -> {
                sendEvent(Event.Type.AdClick.toAdEvent())
            }
            else -> {}
        }
    }
}
