/*
 * Builds a DeviceInfo snapshot from the application context and Build constants: orientation,
 * full-screen state, Android ID, manufacturer and model, OS release, a fixed platform name, and
 * the label from DeviceTypeDetector.
 */
package io.pritenix.sdk

import android.os.Build
import io.pritenix.sdk.model.DeviceInfo
import io.pritenix.sdk.model.Orientation
import io.pritenix.sdk.utils.orFalse

internal suspend fun getDeviceInfo(): DeviceInfo {
    val context = AppContext.get()
    val deviceDetector = DeviceTypeDetector(context)
    // Any orientation other than portrait is reported as landscape.
    val orientation = if (context.isPortrait().orFalse()) Orientation.PORTRAIT else Orientation.LANDSCAPE
    val fullScreen = context.isFullScreen().orFalse()
    val deviceId = context.getMyDeviceId()
    val deviceName = Build.MANUFACTURER + "" + Build.MODEL
    // The arguments are positional, so their order must match the DeviceInfo constructor.
    return DeviceInfo(
        Build.MANUFACTURER, orientation.value, deviceName, deviceId, Build.VERSION.RELEASE, "Android", deviceDetector.getDeviceType(), fullScreen
    )
}
