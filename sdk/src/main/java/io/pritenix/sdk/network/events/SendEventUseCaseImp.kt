/*
 * Posts a batch of events as JSON to the client's broker URL and turns every outcome into a
 * Resource instead of throwing. A non-success status becomes a generic error. On success, the
 * parsed body is returned with the request and response timestamps. Exceptions whose message
 * mentions an unresolvable host are reported as an unreachable server.
 */
package io.pritenix.sdk.network.events

import io.pritenix.sdk.network.NetworkClient
import io.pritenix.sdk.network.Resource
import io.pritenix.sdk.network.events.model.EventDto
import io.pritenix.sdk.network.events.model.EventResponse
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

class SendEventUseCaseImp(private val network: NetworkClient) : SendEventUseCase {

    override suspend fun invoke(list: List<EventDto>): Resource<EventResponse> {
        try {

            val response = network.httpClient.post {
                url(network.brokerUrl)
                contentType(ContentType.Application.Json)
                setBody(list)
            }
            if (!response.status.isSuccess()) {
                return Resource.error(Throwable("Something went wrong"))
            }
            val data: EventResponse? = response.body()
            return Resource.success(data, response.requestTime.timestamp, response.responseTime.timestamp)
        } catch (ex: Exception) {
            if (ex.message?.contains("unable to resolve host", ignoreCase = true) == true) {
                return Resource.error(Throwable("Unreachable Server"))
            }
            return Resource.error(Throwable(ex.message ?: "Something went wrong"))
        } catch (throwable: Throwable) {
            return Resource.error(throwable)
        }
    }
}
