/*
 * Sends two single sign-on POST requests through a Ktorfit converter helper built once from the
 * injected Ktorfit instance. The first trades a client's SSO response for an AuthResponse. The
 * second posts a raw string to a given URL and returns the reply as a string. Each method builds a
 * request-builder lambda, and the helper applies it when sending, then decodes the body into the
 * requested type.
 */
package com.welvavex.kmp.ebuilder.api.services.login

import com.welvavex.kmp.ebuilder.api.models.login.AuthResponse
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.headers
import io.ktor.client.request.setBody
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

internal class _SsoApiImpl(private val _ktorfit: Ktorfit) : SsoApi {
    private val _helper: de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper =
        KtorfitConverterHelper(_ktorfit)

    override suspend fun generateSsoToken(
        authorizationHeader: String,
        userName: String,
        accountId: String,
        clientSsoResponse: String
    ): AuthResponse {
        val _requestBuilder: io.ktor.client.request.HttpRequestBuilder.() -> kotlin.Unit = {
            this.method = io.ktor.http.HttpMethod.parse("POST")
            url {
                // User name and account id are path-encoded before plain concatenation, so this
                // relies on baseUrl ending in '/'; with user 'a b' and account '7' the URL ends in
                // GenerateSSOToken/users/a%20b/accounts/7.
                takeFrom(
                    _ktorfit.baseUrl + "GenerateSSOToken/users/" +
                        userName.encodeURLPath() +
                        "/accounts/" +
                        accountId.encodeURLPath()
                )
            }
            setBody(clientSsoResponse)
            headers {
                append("Authorization", authorizationHeader)
                // The client SSO response goes out unchanged as plain text, while the JSON reply
                // is what gets decoded into AuthResponse.
                append("Content-Type", "text/plain")
                append("Accept", "application/json")
            }
        }
        // The helper sends the request and converts the body using the AuthResponse type data; a
        // null result makes the !! throw NullPointerException.
        return _helper.suspendRequest<AuthResponse, AuthResponse>(
            typeData = de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(
                typeInfo = typeInfo<AuthResponse>()
            ),
            requestBuilder = _requestBuilder
        )!!
    }

    /**
     * No headers are set here; e.g. url 'sso/login' becomes baseUrl + 'sso/login', while a url
     * starting with 'http' is used as given.
     */
    override suspend fun ssoLogin(url: String, body: String): String {
        val _requestBuilder: io.ktor.client.request.HttpRequestBuilder.() -> kotlin.Unit = {
            this.method = io.ktor.http.HttpMethod.parse("POST")
            url {
                // Relative urls are resolved against the base url
                takeFrom((if (!url.startsWith("http")) _ktorfit.baseUrl else "") + url)
            }
            setBody(body)
        }
        return _helper.suspendRequest<String, String>(
            typeData = de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(
                typeInfo = typeInfo<String>()
            ),
            requestBuilder = _requestBuilder
        )!!
    }
}
