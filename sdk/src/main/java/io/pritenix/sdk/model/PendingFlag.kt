/*
 * Only TIME_SYNC and GEO get a nonzero timeout of 2000, so only they report isSoftFlag true.
 */
package io.pritenix.sdk.model

sealed class PendingFlag(val softFlagTimeout: Long = 0L) {
    object CONFIG : PendingFlag()
    object TIME_SYNC : PendingFlag(2 * 1000L)
    object SAMPLING : PendingFlag()

    object GEO : PendingFlag(2000)

    val isSoftFlag: Boolean
        get() = softFlagTimeout > 0L
}
