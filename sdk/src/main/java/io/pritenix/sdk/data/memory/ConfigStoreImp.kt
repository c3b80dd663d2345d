/*
 * Holds config DTOs in memory, keyed by ConfigId value, and tells registered listeners about each
 * save. Each get calls toAppConfig on the stored DTO again instead of keeping the converted
 * result.
 */
package io.pritenix.sdk.data.memory

import io.pritenix.sdk.logs.logger
import io.pritenix.sdk.model.AppConfig
import io.pritenix.sdk.network.config.model.ConfigDto

class ConfigStoreImp : ConfigStore {
    private val configs = hashMapOf<String, ConfigDto>()
    private val listeners = mutableListOf<ConfigCallback>()

    override fun save(configId: ConfigId, configDto: ConfigDto): Boolean {
        configs[configId.value] = configDto
        val appConfig = configDto.toAppConfig()
        // Listeners run synchronously, in registration order, before save returns true.
        listeners.forEach { it.onConfigSaved(appConfig) }
        return true
    }

    override fun get(configId: ConfigId): AppConfig? {
        // A missing id logs a warning and yields null.
        return configs[configId.value]?.toAppConfig() ?: run {
            logger.w("Config not found, system wont work properly")
            null
        }
    }

    override fun clear() {
        // Only stored configs are dropped; registered listeners stay.
        configs.clear()
    }

    override fun addConfigListener(listener: ConfigCallback) {
        listeners.add(listener)
    }

    override fun removeConfigListener(listener: ConfigCallback) {
        listeners.remove(listener)
    }
}
