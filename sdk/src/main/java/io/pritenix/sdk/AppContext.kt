/*
 * Keeps the Application in a process-wide singleton; setUp must run before get, which otherwise
 * throws.
 */
package io.pritenix.sdk

import android.app.Application
import android.content.Context

internal object AppContext {
    private lateinit var application: Application

    fun setUp(context: Context) {
        // Throws ClassCastException if the context passed in isn't an Application.
        application = context as Application
    }

    fun get(): Context {
        if (!AppContext::application.isInitialized)
            throw Exception("Application context isn't initialized")
        return application.applicationContext
    }
}
