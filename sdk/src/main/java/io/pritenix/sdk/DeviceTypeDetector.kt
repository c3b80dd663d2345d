/*
 * Sorts the running device into a display label using system features, the Build manufacturer and
 * model, and the screen configuration. getDeviceType runs the individual checks in a fixed order
 * and returns the label of the first one that matches, so a device that meets several checks gets
 * only the earliest label.
 */
package io.pritenix.sdk

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build

class DeviceTypeDetector(private val context: Context) {
    fun isAndroidTV(): Boolean {
        val packageManager = context.packageManager
        // Either the leanback feature or the television feature is enough.
        return packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) ||
                packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION)
    }

    fun isGoogleTV(): Boolean {
        // Treats a Google-made TV device as Google TV.
        return Build.MANUFACTURER.equals("Google", ignoreCase = true)
    }

    fun isFireTV(): Boolean {
        val packageManager = context.packageManager
        return packageManager.hasSystemFeature("amazon.hardware.fire_tv")
    }

    fun isFireTV3rdGen(): Boolean {
        // Detected by model name only.
        return Build.MODEL == "AFTN"
    }


    fun isTablet(): Boolean {
        // Masks out the size bits of screenLayout; the large and extra-large sizes both count as a
        // tablet.
        return context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    fun isFoldable(): Boolean {
        // Only checked on Android 11 (API level 30) and above
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Check for specific characteristics of a foldable device
            val isWideScreen = context.resources.configuration.smallestScreenWidthDp >= 600
            val isLargeScreen = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_LARGE
            val hasHingeSensor = context.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE)

            // All three conditions must hold, so a large screen without the hinge-angle sensor is
            // not foldable.
            return isWideScreen && isLargeScreen && hasHingeSensor
        } else {
            false // Not checked on versions below Android 11
        }
    }

    fun isMobile(): Boolean {
        // True whenever neither TV check nor the tablet check matches.
        return !isFireTV() && !isAndroidTV() && !isTablet()
    }

    fun getDeviceType(): String {
        return when {
            // The TV checks come first, and a Google manufacturer selects the Google TV label
            // within Android TV. A device that reports both leanback and the Fire TV feature gets
            // an Android TV label, because this branch is tested first.
            isAndroidTV() -> if (isGoogleTV()) "Google TV" else "Android TV"
            isFireTV() -> if (isFireTV3rdGen()) "Fire TV 3rd Gen" else "Fire TV"
            isTablet() -> "Tablet"
            isFoldable() -> "Foldable"
            isMobile() -> "Mobile"
            else -> "Unknown Device"
        }
    }
}
