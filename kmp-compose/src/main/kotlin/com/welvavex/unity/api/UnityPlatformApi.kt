package com.welvavex.unity.api

import com.welvavex.unity.api.model.PlatformConfiguration
import com.welvavex.unity.api.model.RemoteOrganisation
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.http.HttpStatusCode
import io.ktor.http.encodeURLPathPart
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/** Thrown when the platform server answers with an error other than "not found". */
class PlatformException(val status: Int, message: String) : Exception(message)

/**
 * The platform server at [baseUrl]: organisation look-up by name and the organisation's field
 * configuration.
 */
class UnityPlatformApi(private val baseUrl: String) : AutoCloseable {
    private val client = HttpClient(CIO) {
        expectSuccess = false
        install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true; coerceInputValues = true }) }
    }

    private fun url(path: String) = baseUrl.trimEnd('/') + "/api/v1/" + path

    /** The organisation called [name] (or with that id), or null when the server knows none. */
    suspend fun getOrganisation(name: String): RemoteOrganisation? {
        val response = client.get(url("organisations/${name.trim().encodeURLPathPart()}"))
        return when (response.status) {
            HttpStatusCode.OK -> response.body()
            HttpStatusCode.NotFound -> null
            else -> throw PlatformException(response.status.value, "Organisation look-up failed: ${response.status}")
        }
    }

    /** The field configuration of the organisation [name]. */
    suspend fun getConfiguration(name: String): PlatformConfiguration {
        val response = client.get(url("organisations/${name.trim().encodeURLPathPart()}/configuration"))
        if (response.status != HttpStatusCode.OK) {
            throw PlatformException(response.status.value, "Configuration download failed: ${response.status}")
        }
        return response.body()
    }

    override fun close() = client.close()
}
