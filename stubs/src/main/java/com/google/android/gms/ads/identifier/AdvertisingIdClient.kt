// Stand-in for play-services' AdvertisingIdClient (an ad service, not served by Maven Central).
// The device's advertising id is a setting: the secure setting "advertising_id" and
// "limit_ad_tracking" (1 or 0), which an app or a test sets; with no id set the call fails, as on a
// device without the ad service.
package com.google.android.gms.ads.identifier

import android.content.Context
import android.provider.Settings
import java.io.IOException

object AdvertisingIdClient {

    class Info(val id: String?, val isLimitAdTrackingEnabled: Boolean)

    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): Info {
        val resolver = context.contentResolver
        val id = Settings.Secure.getString(resolver, "advertising_id")
            ?: throw IOException("Advertising id service is not available")
        return Info(id, Settings.Secure.getInt(resolver, "limit_ad_tracking", 0) == 1)
    }
}
