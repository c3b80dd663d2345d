// Stand-in for the OMID (Open Measurement) library, an ad-verification service not served by Maven
// Central: plain types that record what the SDK does with them (activation here; the sessions, their
// context, ad view, start, finish and events in adsession). Its service script ships beside it as
// the placeholder resource omsdk_v1.js.
package com.iab.omid.library.datazoomio

import android.content.Context

object Omid {
    private var active = false

    /** Stand-in: how often the app's last activity was reported. */
    var lastActivityUpdates = 0
        private set

    fun activate(context: Context) {
        active = true
    }

    fun isActive() = active

    fun updateLastActivity() {
        lastActivityUpdates++
    }
}
