package io.pritenix.sdk

import android.webkit.WebSettings
import io.pritenix.sdk.model.NetworkInfo
import io.pritenix.sdk.utils.orFalse

/**
 * The first value is true only on a mobile network without Wi-Fi.
 */
internal fun getNetworkInfo(): NetworkInfo {
    val ctx = AppContext.get()
    val property = ctx.isMobileNetwork().orFalse()
    val useAgent = WebSettings.getDefaultUserAgent(ctx)
    return NetworkInfo(property, useAgent)
}
