/*
 * Builds the authenticated HTTP client behind the GIS service and exposes that service through a
 * lazily created Ktorfit instance. Every request made through gis uses one shared client. That
 * client sends JSON, attaches a bearer token read from the credentials service, logs through the
 * shared info logger and allows up to two minutes per request. The bearer provider keeps the
 * loaded token until clearTokens drops it, and the next request then asks the credentials service
 * again.
 */
package com.welvavex.kmp.ebuilder.gis.api

import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.ebuilder.gis.api.services.GisApi
import com.welvavex.kmp.ebuilder.gis.api.services._GisApiProvider
import com.welvavex.kmp.util.info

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

import unnamed.platformHttpClient

class EbuilderGisApi(
    private val configuration: ApiConfiguration,
    internal val credentials: CredentialsServiceInterface
) : EbuilderGisApiInterface {

    /**
     * Lazy so the Ktorfit instance is built on first use, after authorizedClient below has been
     * initialized; an eager initializer here would run before that property exists.
     */
    override val gis: GisApi by lazy { getKtorfitConfiguration().create(_GisApiProvider()) }


    private val authorizedClient = platformHttpClient {
        install(ContentNegotiation) {
            json(
                Json {
                    isLenient = true
                    ignoreUnknownKeys = true
                }
            )
        }

        install(Auth) {
            bearer {
                loadTokens {
                    // With no JWT available, loadTokens yields null and requests go out without an
                    // Authorization header.
                    BearerTokens(credentials.jwt ?: return@loadTokens null, "")
                }
            }


        }

        install(Logging) {
            logger = object : Logger {
                override fun log(message: String) {
                    info(message)
                }
            }
            level = LogLevel.INFO
        }

        install(HttpTimeout) {
            // Set timeouts to 2 minutes
            requestTimeoutMillis = 120_000L
            socketTimeoutMillis = 120_000L
        }
        defaultRequest {
            contentType(ContentType.Application.Json)
        }

        // A 204 becomes a ResponseException, so tryCallApi reports it as an unsuccessful
        // ApiResponse with code NoContent instead of an empty body.
        HttpResponseValidator {
            validateResponse { response ->
                if (response.status == HttpStatusCode.NoContent) {
                    throw ResponseException(response, "No Content / 204 status returned by API.")
                }
            }
        }
    }

    private fun getKtorfitConfiguration(): Ktorfit {
        return Ktorfit.Builder().apply {
            baseUrl(configuration.baseUrl)
            httpClient(authorizedClient)
        }.build()
    }

    /**
     * Clears the token only when exactly one bearer provider is installed; with none or several,
     * nothing is cleared.
     */
    private fun invalidateBearerTokens(client: HttpClient) {
        // An IllegalStateException is swallowed, so clearTokens returns normally even then.
        try {
            client.authProviders
                .filterIsInstance<BearerAuthProvider>()
                .singleOrNull()
                ?.clearToken()
        } catch (ignore: IllegalStateException) {
        }
    }

    override fun clearTokens() {
        invalidateBearerTokens(authorizedClient)
    }
}
