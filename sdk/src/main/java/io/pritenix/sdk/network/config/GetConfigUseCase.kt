/*
 * Fetches the configuration from the given base URL and, on success, applies it: it sets the
 * broker URL, clears the pending CONFIG flag, stores the config, notifies the event manager, then
 * runs the geo lookup and server time sync. A failed fetch is returned unchanged and leaves the
 * flag pending.
 */
package io.pritenix.sdk.network.config

import io.pritenix.sdk.data.memory.ConfigId
import io.pritenix.sdk.data.memory.ConfigStore
import io.pritenix.sdk.data.memory.FlagsPersistence
import io.pritenix.sdk.domain.EventManager
import io.pritenix.sdk.model.MetaData
import io.pritenix.sdk.model.PendingFlag
import io.pritenix.sdk.network.NetworkClient
import io.pritenix.sdk.network.Resource
import io.pritenix.sdk.network.config.model.ConfigDto
import io.pritenix.sdk.network.geo.GetGeoLocationFromIPUseCase
import io.pritenix.sdk.network.safeGet
import io.pritenix.sdk.network.timeSync.ServerTimeSyncUseCase

internal class GetConfigUseCase(private val network: NetworkClient,
                       private val eventManager: EventManager,
                       private val configStore: ConfigStore,
                       private val flagsPersistence: FlagsPersistence,
                       private val geoUseCase: GetGeoLocationFromIPUseCase,
                       private val serverTimeSyncUseCase: ServerTimeSyncUseCase) {
    suspend operator fun invoke(configId: String, url: String): Resource<ConfigDto> {
        flagsPersistence.addFlag(PendingFlag.CONFIG)
        // The configuration id is passed to safeGet keyed by the CONFIGURATION_ID metadata value.
        val result = network.httpClient.safeGet<ConfigDto>(url + "/beacon/v2/config", hashMapOf(
            MetaData.Type.CONFIGURATION_ID.value to configId
        ))

        if (!result.isSuccess) {
            return result
        }

        val config = checkNotNull(result.data)
        // With no event URL, an empty string overwrites any earlier broker URL.
        network.brokerUrl = config.endpoints?.eventUrl ?: ""
        flagsPersistence.removeFlag(PendingFlag.CONFIG)
        configStore.save(ConfigId.Main, config)
        // The config is saved before the event manager is notified of its arrival.
        eventManager.configArrived()
        // With no endpoints both the geo lookup and the server time sync are skipped, and each
        // runs only when its own endpoint is given; the successful result is still returned.
        val endpoints = config.endpoints ?: return result
        endpoints.ipApi?.let { geoUseCase(it) }
        endpoints.serverTs?.let { serverTimeSyncUseCase(it) }

         // Geo and time sync results are not checked; the fetch result is returned.
         return result
    }
}
