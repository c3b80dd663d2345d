/*
 * Builds a Ktor client on the OkHttp engine, running the caller's configuration before fixed
 * engine settings.
 */
package io.pritenix.sdk.network

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.okhttp.OkHttp
import java.util.concurrent.TimeUnit

fun httpClient(config: (HttpClientConfig<*>.() -> Unit)) =
    HttpClient(OkHttp) {
        config(this)

        engine {
            config {
                // Failed connections are not retried, and connecting gives up after thirty
                // seconds.
                retryOnConnectionFailure(false)
                connectTimeout(30, TimeUnit.SECONDS)
            }
        }
    }
