/*
 * Looks up geolocation data with a GET request to the given URL. On success, it stores the client
 * IP, network and geo details in the metadata store. A pending GEO flag is added before the
 * request and cleared only after a successful result is stored, so a failed lookup leaves the flag
 * set. Failures come back as error Resources rather than being thrown.
 */
package io.pritenix.sdk.network.geo

import io.pritenix.sdk.data.memory.FlagsPersistence
import io.pritenix.sdk.data.memory.MetaDataStore
import io.pritenix.sdk.data.memory.geo
import io.pritenix.sdk.data.memory.network
import io.pritenix.sdk.data.memory.to
import io.pritenix.sdk.model.MetaData
import io.pritenix.sdk.model.PendingFlag
import io.pritenix.sdk.network.NetworkClient
import io.pritenix.sdk.network.Resource
import io.pritenix.sdk.network.geo.model.GeoResponse
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.http.isSuccess

class GetGeoLocationFromIPUseCase(private val network: NetworkClient, private val metaDataStore: MetaDataStore, private val flagsPersistence: FlagsPersistence) {

    suspend operator fun invoke(url: String): Resource<GeoResponse> {

        flagsPersistence.addFlag(PendingFlag.GEO)
        val geoResource: Resource<GeoResponse> = try {
            val params: MutableMap<String, Any> = HashMap()
            val response = network.httpClient.get {
                url(url)
                params.forEach { (key, value) -> parameter(key, value) }
            }

            if (!response.status.isSuccess()) {
                Resource.error(Throwable("Something went wrong"))
            } else {
                val data: GeoResponse? = response.body()

                Resource.success(
                    data, response.requestTime.timestamp, response.responseTime.timestamp
                )
            }
        } catch (ex: Throwable) {
            // Host-resolution failures become an unreachable-server message; any other throwable
            // is passed through unchanged.
            if (ex.message?.contains("unable to resolve host", ignoreCase = true) == true) {
                Resource.error(Throwable("Unreachable Server"))
            } else {
                Resource.error(ex)
            }
        }
        if (geoResource.isSuccess) {
            // A missing query field is stored as an empty string under CLIENT_IP.
            metaDataStore.put(MetaData.Type.CLIENT_IP to (geoResource.data!!.query ?: ""))
            metaDataStore.network(geoResource.data)
            metaDataStore.geo(geoResource.data)
            flagsPersistence.removeFlag(PendingFlag.GEO)
        }
        return geoResource
    }
}
