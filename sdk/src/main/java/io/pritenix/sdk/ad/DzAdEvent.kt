/*
 * Pairs an ad event type with its ad, which may be null.
 */
package io.pritenix.sdk.ad

class DzAdEvent(val type: DzAdEventType, val ad: DzAd?)
