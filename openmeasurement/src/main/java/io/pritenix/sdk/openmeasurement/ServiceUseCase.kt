package io.pritenix.sdk.openmeasurement

import io.ktor.client.request.prepareRequest
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.pritenix.sdk.network.httpClient
import kotlinx.coroutines.CancellationException

class ServiceUseCase(
    private val urlString: String = "https://sdk-host.example/projects/omsdk-app-1.5.2/omsdk-v1.js"
) {
    private val client = httpClient {}

    /**
     * Suspends until the whole body is read as text; an empty result can mean either a failed
     * fetch or an empty script.
     */
    suspend fun getServiceContent(): String {
        return try {
            // Fetch the OM SDK script; any failure yields an empty string
            val statement: HttpStatement = client.prepareRequest(urlString) { method = HttpMethod.Get }
            val response: HttpResponse = statement.execute()
            response.bodyAsText()
        } catch (e: CancellationException) {
            // The caller's cancellation is passed on, not turned into an empty script.
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
