/*
 * Stores the application context in AppContext during androidx.startup initialization, then
 * returns it; this initializer depends on no other initializers.
 */
package io.pritenix.sdk

import android.content.Context
import androidx.startup.Initializer

class AppContextInitializer : Initializer<Context> {
    override fun create(context: Context): Context {
        AppContext.setUp(context.applicationContext)
        return AppContext.get()
    }

    override fun dependencies(): List<Class<out Initializer<*>?>> {
        return emptyList()
    }
}
