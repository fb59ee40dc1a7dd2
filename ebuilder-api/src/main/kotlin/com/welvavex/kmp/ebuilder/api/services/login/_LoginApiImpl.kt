/*
 * Sends the four LoginApi authentication calls as POST requests and decodes each reply into its
 * declared model or a Boolean. Each method builds a request block and names the expected type,
 * then hands both to the shared converter helper, which runs the request on the HTTP client. Every
 * path is appended to the base URL as text, so the base must end with a slash. If the helper
 * returns null, the !! throws NullPointerException instead of passing null to the caller.
 */
package com.welvavex.kmp.ebuilder.api.services.login

import com.welvavex.kmp.ebuilder.api.models.login.AuthResponse
import com.welvavex.kmp.ebuilder.api.models.login.LogoutData
import com.welvavex.kmp.ebuilder.api.models.login.MfaDetails
import com.welvavex.kmp.ebuilder.api.models.login.SSOLoginData

import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.util.reflect.TypeInfo
import io.ktor.util.reflect.typeInfo

import kotlin.reflect.typeOf

class _LoginApiImpl(
    private val _baseUrl: String,
    private val _httpClient: HttpClient,
    private val _helper: KtorfitConverterHelper
) : LoginApi {
    /**
     * The caller supplies the whole Authorization value, which is sent unchanged; userName and
     * accountId become encoded path segments.
     */
    override suspend fun login(authorizationHeader: String, userName: String, accountId: String): AuthResponse {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_baseUrl + "users/" + userName.encodeURLPath() + "/authenticate/accounts/" + accountId.encodeURLPath())
            }
            headers {
                append("Authorization", authorizationHeader)
            }
        }
        // TypeInfo pairs the class with its full type so the converter can decode the body into
        // AuthResponse.
        val _info = TypeInfo(AuthResponse::class, typeOf<AuthResponse>())
        return _helper.suspendRequest(_httpClient, _ext, _info)!!
    }

    override suspend fun ssoLogin(accountId: String, ssoLoginData: SSOLoginData): AuthResponse {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                // Single sign-on sends no Authorization header. The account goes in the path, and
                // the credentials travel as the serialized body.
                takeFrom(_baseUrl + "AuthenticateSsoOauth/accounts/" + accountId.encodeURLPath())
            }
            setBody(ssoLoginData)
        }
        val _info = TypeInfo(AuthResponse::class, typeOf<AuthResponse>())
        return _helper.suspendRequest(_httpClient, _ext, _info)!!
    }

    /**
     * Unlike login, userId is the only path segment here, and accountId is sent as a query
     * parameter, for example "?accountId=42".
     */
    override suspend fun mfaLogin(authorizationHeader: String, userId: String, accountId: String, mfaCode: String): MfaDetails {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_baseUrl + "users/" + userId.encodeURLPath() + "/validatemfacode")
                if (accountId != null) {
                    parameter("accountId", accountId)
                }
            }
            setBody(mfaCode)
            headers {
                append("Authorization", authorizationHeader)
            }
        }
        val _info = TypeInfo(MfaDetails::class, typeOf<MfaDetails>())
        return _helper.suspendRequest(_httpClient, _ext, _info)!!
    }

    override suspend fun logout(authorizationHeader: String, userId: String, accountId: String, logoutData: LogoutData): Boolean {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                // Both ids are path segments. The logout details go in the body, and the header
                // carries the caller's token.
                takeFrom(_baseUrl + "users/" + userId.encodeURLPath() + "/accounts/" + accountId.encodeURLPath() + "/logout")
            }
            setBody(logoutData)
            headers {
                append("Authorization", authorizationHeader)
            }
        }
        // The response body is decoded straight into a Boolean, checked against the boxed class (Boolean::class
        // names the primitive, which no decoded value is an instance of).
        val _info = typeInfo<Boolean>()
        return _helper.suspendRequest(_httpClient, _ext, _info)!!
    }
}
