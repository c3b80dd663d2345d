package io.pritenix.sdk.network

import io.pritenix.sdk.logs.getLogger
import io.ktor.client.HttpClient
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

class NetworkClient {

    var brokerUrl = ""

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
                // One retry per delays entry, so delays[retry - 1] stays in range for retry 1
                // through delays.size.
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
                        // Entries are seconds: an entry of 2 waits 2000 ms.
                        getLogger().d("Retry Attempt $retry with Delay $this")
                    }
                }

            }

            install(ContentNegotiation) {
                json(Json {
                    prettyPrint = true
                    isLenient = true
                    // Unknown response fields are skipped instead of failing decoding.
                    ignoreUnknownKeys = true
                })
            }
            install(DefaultRequest) {
                header(HttpHeaders.ContentType, ContentType.Application.Any)
            }
        }
    }

}
