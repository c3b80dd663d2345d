/*
 * Position checks within a break, with adPosition counted from 1.
 */
@file:JvmName("DzAdKt")

package io.pritenix.sdk.ad

fun DzAd.isLastAd(): Boolean {
    return adPosition == totalAds
}

fun DzAd.isFirstAd(): Boolean {
    return adPosition == 1
}
