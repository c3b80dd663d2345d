/*
 * Listener called with the converted AppConfig whenever a config is saved.
 */
package io.pritenix.sdk.data.memory

import io.pritenix.sdk.model.AppConfig

interface ConfigCallback {
    fun onConfigSaved(config: AppConfig)
}
