/*
 * Fetches the server's time over HTTP and stores a clock offset from it, marking a pending
 * time-sync flag before the request and clearing it only after the offset is saved. Every failure
 * returns an error Resource and leaves the flag set.
 */
package io.pritenix.sdk.network.timeSync

import io.pritenix.sdk.data.memory.FlagsPersistence
import io.pritenix.sdk.data.memory.ServerTimeOffsetPersistence
import io.pritenix.sdk.model.PendingFlag
import io.pritenix.sdk.network.NetworkClient
import io.pritenix.sdk.network.Resource
import io.pritenix.sdk.network.timeSync.model.TimeSyncResponse
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess

class ServerTimeSyncUseCase(
    private val network: NetworkClient,
    private val flagsPersistence: FlagsPersistence
) {

    suspend operator fun invoke(url: String): Resource<TimeSyncResponse> {
        // Set before the request, so any failed attempt leaves the sync pending.
        flagsPersistence.addFlag(PendingFlag.TIME_SYNC)
        val response: Resource<TimeSyncResponse> = try {
            val httpResponse: HttpResponse =
                network.httpClient.get {
                    url(url)
                    method = HttpMethod.Get
                }
            // Non-success statuses give a generic error without reading the body.
            if (httpResponse.status.isSuccess()) {
                // Both request and response timestamps are kept so the offset step gets both ends
                // of the round trip.
                Resource.success(
                    data = httpResponse.body(),
                    requestTime = httpResponse.requestTime.timestamp,
                    responseTime = httpResponse.responseTime.timestamp
                )
            } else {
                Resource.error(throwable = Throwable("Something went wrong"))
            }
        } catch (throwable: Throwable) {
            // A case-insensitive message match turns host-resolution failures into "Unreachable
            // Server"; other throwables pass through unchanged.
            if (throwable.message?.contains("unable to resolve host", true) == true) {
                Resource.error(throwable = Throwable("Unreachable Server"))
            } else Resource.error(
                throwable = throwable
            )
        }

        // The pending flag is only cleared once the offset has been stored
        if (response.isSuccess) {
            // If the body has no data, the server time falls back to 0L.
            ServerTimeOffsetPersistence.setServerTimeOffset(
                requestTime = (response.requestTime),
                responseTime = response.responseTime,
                serverTime = (response.data?.serverTime ?: 0L)
            )
            flagsPersistence.removeFlag(PendingFlag.TIME_SYNC)
        }
        return response
    }
}
