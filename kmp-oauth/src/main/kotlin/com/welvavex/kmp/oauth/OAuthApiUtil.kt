/*
 * Builds the HTTP client and the authorization query strings used for OAuth sign-in. The client
 * shares the class's JSON settings and adds timeouts, filtered logging and response validation.
 * The companion's builders turn a GenericAuthConfig into form-URL-encoded parameters for an
 * authorization request. Client and builders share no state, and each call creates new objects.
 */
package com.welvavex.kmp.oauth

import com.welvavex.kmp.util.info
import io.ktor.client.HttpClient
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.http.formUrlEncode
import io.ktor.http.parameters
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

class OAuthApiUtil {
    /**
     * A getter rather than a stored value, so every read builds a new Json instance with these
     * settings; unknown keys are ignored and output is pretty-printed.
     */
    val json: Json
        get() = Json {
            encodeDefaults = true
            ignoreUnknownKeys = true
            isLenient = true
            allowSpecialFloatingPointValues = true
            allowStructuredMapKeys = true
            prettyPrint = true
            useArrayPolymorphism = true
        }

    /**
     * Returns a new client on each call; it adds no credentials or auth headers of its own.
     */
    fun getUnauthorisedKtorClient(): HttpClient {
        return HttpClient {
            install(ContentNegotiation) {
                json(json = json)
            }
            install(HttpTimeout) {
                // Each request gets 120 s in total and 30 s to connect.
                requestTimeoutMillis = 120000
                connectTimeoutMillis = 30000
            }
            install(Logging) {
                logger = object : Logger {
                    override fun log(message: String) {
                        info(message)
                    }
                }
                // A request is logged only if its URL has no client_id parameter and no parameter
                // name containing "token"; for example, a URL with ?refresh_token=... is skipped.
                level = LogLevel.INFO
                // Requests carrying client credentials or tokens are not logged
                filter { request ->
                    !request.url.parameters.contains("client_id") &&
                            request.url.parameters.names().none { it.contains("token") }
                }
            }

            // Makes non-2xx responses raise exceptions, which then reach the handler below.
            expectSuccess = true
            HttpResponseValidator {
                handleResponseExceptionWithRequest { exception, _ ->
                    info("unauthorizedKtorClient exception", exception)
                    // Exceptions that are not client (4xx) errors leave the handler without being
                    // replaced.
                    val clientException =
                        exception as? ClientRequestException
                            ?: return@handleResponseExceptionWithRequest
                    val response = clientException.response
                    // For a 404 the response body text becomes the exception message; other 4xx
                    // errors are rethrown unchanged.
                    if (response.status == HttpStatusCode.NotFound) {
                        val exceptionResponseText = response.bodyAsText()
                        throw ResponseException(
                            response,
                            exceptionResponseText,
                        )
                    }
                    throw exception
                }
            }
        }
    }

    companion object {
        fun getOAuthQueryParameters(
            responseType: String = "code",
            authConfig: GenericAuthConfig
        ): String {
            return parameters {
                append("client_id", authConfig.clientId)
                append("response_type", responseType)
                append("redirect_uri", authConfig.redirectUri)
            }.formUrlEncode()
        }

        fun getOAuthQueryParametersForPKCE(
            responseType: String = "code",
            codeChallenge: String = "",
            codeChallengeMethod: String = "S256",
            authConfig: GenericAuthConfig
        ): String {
            return parameters {
                append("client_id", authConfig.clientId)
                append("response_type", responseType)
                // A null scope is still sent as a scope parameter with an empty value.
                append("scope", authConfig.scope ?: "")
                append("redirect_uri", authConfig.redirectUri)
                append("code_challenge", codeChallenge)
                append("code_challenge_method", codeChallengeMethod)
                // Extra parameters are placed after the standard ones; a key that repeats a
                // standard name adds a second value rather than replacing the first.
                if (authConfig.extraQueryParams.isNotEmpty()) {
                    authConfig.extraQueryParams.forEach { (key, value) ->
                        append(key, value)
                    }
                }
            }.formUrlEncode()
        }

        /**
         * Produces the same three parameters, in the same order, as getOAuthQueryParameters.
         */
        fun getOAuthQueryParametersForIntegrations(
            responseType: String = "code",
            authConfig: GenericAuthConfig
        ): String {
            return parameters {
                append("client_id", authConfig.clientId)
                append("response_type", responseType)
                append("redirect_uri", authConfig.redirectUri)
            }.formUrlEncode()
        }
    }
}
