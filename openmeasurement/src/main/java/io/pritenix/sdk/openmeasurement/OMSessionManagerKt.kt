/*
 * Converts OMVastProperties into the library's VastProperties, choosing the skippable or
 * non-skippable variant from skipAble.
 */
@file:JvmName("OMSessionManagerKt")

package io.pritenix.sdk.openmeasurement

import com.iab.omid.library.datazoomio.adsession.media.VastProperties

internal fun OMVastProperties.toVastProperties(): VastProperties {
    // Example: skipAble true with skipOffset 5f gives skippable media with offset 5; skipAble
    // false ignores skipOffset.
    return if (skipAble)
        VastProperties.createVastPropertiesForSkippableMedia(
            skipOffset, autoStart, position.toOMPosition()
        )
    else VastProperties.createVastPropertiesForNonSkippableMedia(
        autoStart, position.toOMPosition()
    )
}
