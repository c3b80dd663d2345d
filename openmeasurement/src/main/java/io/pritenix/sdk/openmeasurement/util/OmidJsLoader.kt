package io.pritenix.sdk.openmeasurement.util

import android.content.Context

/**
 * Reads the OM SDK service script that ships with the OMID library; null without a context or
 * when the script is missing.
 */
object OmidJsLoader {
    private const val OMID_JS = "omsdk_v1.js"

    fun getOmidJs(context: Context?): String? =
        context?.classLoader?.getResourceAsStream(OMID_JS)?.bufferedReader()?.use { it.readText() }
}
