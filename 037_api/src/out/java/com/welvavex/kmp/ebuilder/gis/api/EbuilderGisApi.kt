/*
 * Builds the client behind the gis service: one shared HttpClient with JSON decoding, bearer
 * authentication fed from the credentials service, logging, timeouts and a rule that rejects 204
 * responses. A Ktorfit instance wraps that client and creates the GisApi implementation the first
 * time gis is read. clearTokens drops the bearer token the client has cached, so the next request
 * loads it again from credentials.
 */
package com.welvavex.kmp.ebuilder.gis.api

import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.ebuilder.gis.api.services.GisApi
import com.welvavex.kmp.ebuilder.gis.api.services._GisApiProvider
import de.jensklingenberg.ktorfit.Ktorfit
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.authProviders
import io.ktor.client.plugins.auth.providers.BearerAuthProvider
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.bearer
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

internal class EbuilderGisApi(
    private val configuration: ApiConfiguration,
    internal val credentials: CredentialsServiceInterface,
) : EbuilderGisApiInterface {
    /**
     * Lazy because gis is declared before authorizedClient, and an eager initializer would run
     * while authorizedClient is still unset.
     */
    override val gis: GisApi by lazy {
        getKtorfitConfiguration().create(_GisApiProvider())
    }

    private val authorizedClient = platformHttpClient {
        install(ContentNegotiation) {
            json(
                Json {
                    isLenient = true
                    // Extra fields in responses are skipped instead of failing decoding.
                    ignoreUnknownKeys = true
                }
            )
        }
        install(Auth) {
            bearer {
                loadTokens {
                    // With no jwt stored this yields null, so requests go out without an
                    // Authorization header, and no refresh step is configured.
                    credentials.jwt?.let { BearerTokens(it, refreshToken = "") }
                }
            }
        }
        install(Logging) {
            logger = object : Logger {
                override fun log(message: String) {
                    println(message)
                }
            }
            level = LogLevel.INFO
        }
        install(HttpTimeout) {
            requestTimeoutMillis = 1000 * 60 * 2 // 2 minutes
            socketTimeoutMillis = 1000 * 60 * 2 // 2 minutes
        }
        defaultRequest {
            contentType(ContentType.Application.Json)
        }
        HttpResponseValidator {
            validateResponse { response ->
                when (response.status) {
                    // A 204 is thrown as a ResponseException, so a call wrapped in tryCallApi
                    // gives a failed ApiResponse with status 204 instead of decoding an empty
                    // body.
                    HttpStatusCode.NoContent -> {
                        throw ResponseException(
                            response,
                            "No Content / 204 status returned by API.",
                        )
                    }
                }
            }
        }
    }

    private fun getKtorfitConfiguration(): Ktorfit = Ktorfit
        .Builder()
        .baseUrl(configuration.baseUrl)
        .httpClient(authorizedClient)
        .build()

    private fun HttpClient.invalidateBearerTokens() {
        // Looking up the auth providers may throw an IllegalStateException.
        try {
            val provider =
                authProviders.filterIsInstance<BearerAuthProvider>().singleOrNull()
            provider?.clearToken()
        } catch (e: IllegalStateException) {
            // This exception can be ignored.
        }
    }

    override fun clearTokens() {
        // Clearing the token the Auth plugin cached makes the next request run loadTokens again
        // and read the current jwt.
        authorizedClient.invalidateBearerTokens()
    }
}
