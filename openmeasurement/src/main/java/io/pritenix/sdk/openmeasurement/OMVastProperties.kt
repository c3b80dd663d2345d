/*
 * Plain VAST playback settings for toVastProperties; skipOffset matters only when skipAble is
 * true.
 */
package io.pritenix.sdk.openmeasurement

data class OMVastProperties(
    val skipAble: Boolean,
    val skipOffset: Float,
    val autoStart: Boolean,
    val position: String
)
