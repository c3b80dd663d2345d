/*
 * Context extensions that read device state from Android system services at call time: screen
 * orientation, the secure Android ID, the window's full-screen flags, and whether the connection
 * is mobile data only. None of them caches a result.
 */
package io.pritenix.sdk

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.provider.Settings
import android.view.WindowManager

internal fun Context.isPortrait(): Boolean {
    // Only ORIENTATION_PORTRAIT counts; landscape or an undefined orientation gives false.
    return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
}

internal fun Context.getMyDeviceId(): String {
    return Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
}

@Suppress("DEPRECATION")
internal fun Context.isFullScreen(): Boolean {
    // The flags are the window's layout flags, so only an Activity has them; any other context,
    // such as the application, falls back to false.
    val flags = (this as? Activity)?.window?.attributes?.flags
    return flags?.let { it and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0 || it and WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS != 0 } ?: false
}

internal fun Context.isMobileNetwork(): Boolean {
    var isWifiConn = false
    var isMobileConn = false
    val connMgr = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // Each flag is OR-ed over every network, so one connected Wi-Fi network is enough to mark
    // Wi-Fi as up. Networks whose info is null are skipped.
    connMgr.allNetworks.forEach { network ->
        connMgr.getNetworkInfo(network)?.apply {
            if (type == ConnectivityManager.TYPE_WIFI) {
                isWifiConn = isWifiConn or isConnected
            }
            if (type == ConnectivityManager.TYPE_MOBILE) {
                isMobileConn = isMobileConn or isConnected
            }
        }
    }
    // Example: mobile and Wi-Fi both connected gives false; mobile connected alone gives true;
    // nothing connected gives false.
    return isMobileConn && !isWifiConn
}
