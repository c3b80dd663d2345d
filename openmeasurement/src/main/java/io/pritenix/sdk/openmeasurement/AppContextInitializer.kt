/*
 * Activates the Open Measurement library through OMManager at app startup via androidx.startup,
 * passing the context through and depending on no other initializers.
 */
package io.pritenix.sdk.openmeasurement

import android.content.Context

import androidx.startup.Initializer

// Initialize OMF library on app start
class AppContextInitializer : Initializer<Context> {
  override fun create(context: Context): Context {
    OMManager.init(context)
    return context
  }

  override fun dependencies(): List<Class<out Initializer<*>>> {
    return emptyList()
  }
}
