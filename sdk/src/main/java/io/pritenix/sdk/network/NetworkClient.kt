/*
 * Builds one shared Ktor client and wraps its GET and POST calls so that failures come back as
 * Resource errors instead of exceptions. The client is created on first use. It retries 429
 * responses, 5xx responses and thrown exceptions, with backoff times taken from the delays list.
 * safeGet and safePost send the request and pass any response to toResponse, which turns 2xx into
 * success and everything else into an error.
 */
package io.pritenix.sdk.network

import io.pritenix.sdk.logs.getLogger
import io.ktor.client.HttpClient
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.EMPTY
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.contentType
import io.ktor.http.isSuccess

class NetworkClient {

    var brokerUrl = ""

    /**
     * PublishedApi lets public inline functions reference this internal client, and lazy delays
     * building it until first access.
     */
    @PublishedApi
    internal val httpClient: HttpClient by lazy {
        httpClient {

            //Disable Ktor default logging
            install(Logging) {
                logger = Logger.EMPTY
                level = LogLevel.NONE
            }
            //Enable retry
            install(HttpRequestRetry) {
                // There is one retry per delays entry: seven retries, so a request is attempted at
                // most eight times.
                maxRetries = delays.size
                // Retry on 429 (too many requests) and any 5xx server error
                retryIf { _, response ->
                    response.status.value == 429 ||
                            response.status.value in 500 until 600
                }

                // When should retry
                retryOnExceptionIf { _, _ -> true }

                // To add retry delay
                delayMillis { retry ->
                    (delays[retry - 1] * 1000).toLong().apply {
                        getLogger().d("Retry Attempt $retry with Delay $this")
                    }
                }

            }

            install(ContentNegotiation) {
                // ignoreUnknownKeys lets a response carry fields the target type lacks without
                // failing decoding.
                json(Json {
                    prettyPrint = true
                    isLenient = true
                    ignoreUnknownKeys = true
                })
            }
            install(DefaultRequest) {
                header(HttpHeaders.ContentType, ContentType.Application.Any)
            }
        }
    }

}

/*
 * Waiting time between each retry in case of server error: 1 for the first attempt,
 * 2 for the second one and so on, up to 8 for the last 4 retries.
 */
val delays: List<Int> = listOf(1, 2, 4, 8, 8, 8, 8)


/**
 * Errors from sending the request or from decoding the body in toResponse are both caught here.
 */
suspend inline fun <reified T> HttpClient.safeGet(
    url: String,
    params: HashMap<String, Any?> = HashMap()
): Resource<T> {

    return try {
        val response = this.get(url) {
            // Ktor's parameter skips null values, so a null map entry adds no query parameter.
            params.forEach { (key, value) -> parameter(key, value) }
        }
        response.toResponse()
    } catch (e: Throwable) {
        val errorMessage = e.message.orEmpty()
        when {
            // A host resolution failure, recognised only by its message text, becomes a fixed
            // Unreachable Server error; any other error keeps the original throwable.
            errorMessage.contains("unable to resolve host", ignoreCase = true) ->
                return Resource.error(Throwable("Unreachable Server"))
            else -> return Resource.error(e)
        }
    }

}


suspend inline fun <
        reified T,
        reified P : Any?
        > HttpClient.safePost(
    url: String,
    data: P
): Resource<T> {
    return try {
        val response = this.post(url) {
            contentType(ContentType.Application.Json)
            // A null body is sent as NullBody, OutgoingContent as is, anything else serialized as P
            setBody(data)
        }
        response.toResponse()
    } catch (e: Exception) {
        val errorMessage = e.message.orEmpty()
        when {
            errorMessage.contains("unable to resolve host", ignoreCase = true) ->
                return Resource.error(Throwable("Unreachable Server"))
            else -> return Resource.error(Throwable(e.message ?: "Something went wrong"))
        }
    } catch (t: Throwable) {
        // Only Throwables that are not Exceptions, such as Errors, reach here, and they are passed
        // on unchanged.
        return Resource.error(t)
    }
}

/**
 * The response arrives after retries are exhausted, so a final 429 or 5xx lands in the error
 * branch, and its status code is not kept.
 */
suspend inline fun <reified T> HttpResponse.toResponse(): Resource<T> {
    return when {
        status.isSuccess() -> {
            val data = this.body<T?>()
            // The request and response timestamps, in milliseconds, go to Resource.success
            // together with the decoded body.
            val timeStart = this.requestTime.timestamp
            val timeEnd = this.responseTime.timestamp
            Resource.success(data, timeStart, timeEnd)
        }

        else -> Resource.error(Throwable("Something went wrong"))
    }
}
