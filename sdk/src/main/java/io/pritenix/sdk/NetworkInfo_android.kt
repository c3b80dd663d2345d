/*
 * Builds NetworkInfo from the mobile-data-only check and the default WebView user agent of the
 * application context.
 */
package io.pritenix.sdk

import android.webkit.WebSettings
import io.pritenix.sdk.model.NetworkInfo
import io.pritenix.sdk.utils.orFalse

internal fun getNetworkInfo(): NetworkInfo {
    val ctx = AppContext.get()
    val isMobile = ctx.isMobileNetwork().orFalse()
    val userAgent = WebSettings.getDefaultUserAgent(ctx)
    return NetworkInfo(isMobile, userAgent)
}
