/*
 * Renews a session by posting to users/{userId}/accounts/{accountId}/refreshToken under the
 * Ktorfit base URL and decoding the reply as an AuthResponse. The request-builder lambda is handed
 * to a converter helper made from the same Ktorfit instance, which applies it and converts the
 * body.
 */
package com.welvavex.kmp.ebuilder.api.services.login

import com.welvavex.kmp.ebuilder.api.models.login.AuthResponse
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * TokenRenewalWebService implementation that sends the offlineToken value
 * as the Authorization header, without any prefix (e.g. Bearer).
 */
class _TokenRenewalWebServiceImpl(private val _ktorfit: Ktorfit) : TokenRenewalWebService {
    private val _helper: de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper =
        KtorfitConverterHelper(_ktorfit)
    override suspend fun refreshToken(
        userId: kotlin.String,
        accountId: kotlin.String,
        offlineToken: kotlin.String
    ): AuthResponse {
        val _requestBuilder: HttpRequestBuilder.() -> kotlin.Unit = {
            this.method = io.ktor.http.HttpMethod.parse("POST")
            url {
                // Both ids are path-encoded and then joined; userId 'u1' and accountId '42' give
                // baseUrl + 'users/u1/accounts/42/refreshToken', which assumes baseUrl ends with
                // '/'.
                takeFrom(
                    _ktorfit.baseUrl + "users/" +
                        userId.encodeURLPath() +
                        "/accounts/" +
                        accountId.encodeURLPath() +
                        "/refreshToken"
                )
            }
            headers {
                // No body is set, so this header is the only credential the request carries.
                append("Authorization", offlineToken)
            }
        }
        // A null result from the helper makes the !! throw NullPointerException instead of
        // returning.
        return _helper.suspendRequest<AuthResponse, AuthResponse>(
            typeData = de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(
                typeInfo = typeInfo<com.welvavex.kmp.ebuilder.api.models.login.AuthResponse>()
            ),
            requestBuilder = _requestBuilder
        )!!
    }
}
