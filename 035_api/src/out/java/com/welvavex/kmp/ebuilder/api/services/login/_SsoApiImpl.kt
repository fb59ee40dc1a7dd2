/*
 * Implements SsoApi by building each Ktor request inside a lambda and handing it to one shared
 * KtorfitConverterHelper, which sends the request and converts the response to the type it is
 * given. Both methods send a POST with a String body. generateSsoToken builds its URL from the
 * Ktorfit base URL and adds authorization and content headers, then reads the reply as
 * AuthResponse. ssoLogin posts to a URL the caller supplies and returns the raw response text.
 * Both results pass through `!!`, so a null from the helper throws NullPointerException instead of
 * being returned.
 */
package com.welvavex.kmp.ebuilder.api.services.login

import com.welvavex.kmp.ebuilder.api.models.login.AuthResponse
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.TypeInfo
import kotlin.reflect.typeOf

// Generated using Ktorfit.

/**
 * Api to support SSO Login feature
 */
@Suppress(
    "RedundantVisibilityModifier",
    "RedundantUnitReturnType",
    "RemoveRedundantQualifierName",
    "unused",
    "UNUSED_ANONYMOUS_PARAMETER",
    "NAME_SHADOWING",
)
internal class _SsoApiImpl(
    private val _ktorfit: Ktorfit,
) : SsoApi {
    /**
     * Built once per instance from the same Ktorfit object and shared by both methods for running
     * requests and converting responses.
     */
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

    override suspend fun generateSsoToken(
        authorizationHeader: String,
        userName: String,
        accountId: String,
        clientSsoResponse: String,
    ): AuthResponse {
        val _request: (HttpRequestBuilder.() -> Unit) = {
            this.method = HttpMethod.parse("POST")
            this.url {
                takeFrom(_ktorfit.baseUrl + "GenerateSSOToken/users/" + "$userName".encodeURLPath() + "/accounts/" + "$accountId".encodeURLPath())
            }
            val _body: Any? = clientSsoResponse
            if (_body == null) {
                body = NullBody
                bodyType = TypeInfo(String::class, typeOf<String>())
            } else {
                if (_body is OutgoingContent) {
                    body = _body
                    bodyType = null
                } else {
                    // A String is not OutgoingContent, so this branch handles the token text. The
                    // String type info lets Ktor's content handling send it as plain text.
                    body = _body
                    bodyType = TypeInfo(String::class, typeOf<String>())
                }
            }
            headers {
                append("Authorization", authorizationHeader)
                // Text/plain matches the raw string body. The Accept value asks for the JSON reply
                // that the helper converts to AuthResponse.
                append("Content-Type", "text/plain")
                append("Accept", "application/json")
            }
        }
        // The TypeData tells the helper what type to convert the response into.
        val _result: AuthResponse = _helper.suspendRequest<AuthResponse>(
            TypeData.createTypeData(
                typeInfo =
                    TypeInfo(
                        AuthResponse::class,
                        typeOf<AuthResponse>(),
                    ),
            ),
            _request,
        )!!
        return _result
    }

    override suspend fun ssoLogin(
        url: String,
        body: String,
    ): String {
        val _request: (HttpRequestBuilder.() -> Unit) = {
            this.method = HttpMethod.parse("POST")
            this.url {
                // Relative urls are resolved against the base url, absolute ones are used as they are
                takeFrom((_ktorfit.baseUrl.takeIf { !url.startsWith("http") } ?: "") + url)
            }
            val _body: Any? = body
            if (_body == null) {
                this.body = NullBody
                bodyType = TypeInfo(String::class, typeOf<String>())
            } else {
                if (_body is OutgoingContent) {
                    this.body = _body
                    bodyType = null
                } else {
                    this.body = _body
                    bodyType = TypeInfo(String::class, typeOf<String>())
                }
            }
        }
        // Asking for String returns the response body unparsed, so callers must interpret its
        // format themselves.
        val _result: String = _helper.suspendRequest<String>(
            TypeData.createTypeData(
                typeInfo = TypeInfo(
                    String::class,
                    typeOf<String>(),
                ),
            ),
            _request,
        )!!
        return _result
    }
}
