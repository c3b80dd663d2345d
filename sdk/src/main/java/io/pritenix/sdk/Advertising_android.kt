/*
 * Reads the Play services advertising ID and its limit-tracking flag, giving null if the ID is
 * missing or the lookup throws.
 */
package io.pritenix.sdk

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.pritenix.sdk.logs.logger
import io.pritenix.sdk.model.AdInfo

suspend fun getAdvertisingInfo(): AdInfo? {
    return try {
        val advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppContext.get())
        // A null id returns null, the same as a failed lookup.
        advertisingInfo.id?.let {
            AdInfo(
                it,
                advertisingInfo.isLimitAdTrackingEnabled
            )
        }
    } catch (ex: Exception) {
        logger.e("Error getting advertising info")
        null
    }
}
