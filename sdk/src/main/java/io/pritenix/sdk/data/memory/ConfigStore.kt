package io.pritenix.sdk.data.memory

import io.pritenix.sdk.model.AppConfig
import io.pritenix.sdk.model.AppConfigImp
import io.pritenix.sdk.network.config.model.ConfigDto

/**
 * Holds the configs fetched from the backend by id and tells listeners of each saved one.
 */
interface ConfigStore {
    fun save(configId: ConfigId, configDto: ConfigDto): Boolean
    operator fun get(configId: ConfigId = ConfigId.Main): AppConfig?
    fun clear()
    fun addConfigListener(listener: ConfigCallback)
    fun removeConfigListener(listener: ConfigCallback)
}

fun ConfigDto.toAppConfig(): AppConfig = AppConfigImp(this)
