/*
 * Implements LoginApi on top of Ktorfit by turning each call into a POST request against the
 * Ktorfit base URL. Each method builds a request-setup lambda with the method, the path, an
 * optional body and an optional Authorization header. It also builds type data for the expected
 * response, then passes both to one shared KtorfitConverterHelper, which sends the request and
 * converts the reply.
 */
package com.welvavex.kmp.ebuilder.api.services.login

import com.welvavex.kmp.ebuilder.api.models.login.AuthResponse
import com.welvavex.kmp.ebuilder.api.models.login.LogoutData
import com.welvavex.kmp.ebuilder.api.models.login.MfaDetails
import com.welvavex.kmp.ebuilder.api.models.login.SSOLoginData
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

public class _LoginApiImpl(
    _ktorfit: Ktorfit,
) : LoginApi {
    private val _ktorfit: Ktorfit

    private val _helper: KtorfitConverterHelper

    init {
        this._ktorfit = _ktorfit
        // The helper is built from the stored Ktorfit instance, and every method sends its request
        // through this single helper.
        _helper = KtorfitConverterHelper(this._ktorfit)
    }

    public override suspend fun login(
        authorizationHeader: String,
        userName: String,
        accountId: String,
    ): AuthResponse {
        val _ext: HttpRequestBuilder.() -> Unit = {
                method = HttpMethod.parse(method = "POST")
                url {
                    // Path segments are escaped with encodeURLPath, so a userName of "a b" becomes
                    // "a%20b". The base URL is joined by plain string concatenation, so it must
                    // end with a slash for the path to attach correctly.
                    takeFrom(_ktorfit.baseUrl + "users/${"$userName".encodeURLPath()}" +
                            "/authenticate/accounts/${"$accountId".encodeURLPath()}")
                }

                headers {
                    // The header value is sent exactly as given, so the caller must include any
                    // scheme prefix.
                    append("Authorization", authorizationHeader)
                }

            }
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<AuthResponse>())
        // The `!!` throws a NullPointerException if the helper yields null, so callers never
        // receive a null AuthResponse.
        return _helper.suspendRequest<AuthResponse, AuthResponse>(_typeData, _ext)!!
    }

    public override suspend fun ssoLogin(accountId: String, ssoLoginData: SSOLoginData):
            AuthResponse {
        val _ext: HttpRequestBuilder.() -> Unit = {
                method = HttpMethod.parse(method = "POST")
                url {
                    // Unlike the other calls, this one sends no Authorization header. Only
                    // accountId goes in the path, and everything else travels in the serialized
                    // SSOLoginData body.
                    takeFrom(_ktorfit.baseUrl + "AuthenticateSsoOauth/accounts/${"$accountId".encodeURLPath()}")
                }

                setBody(body = ssoLoginData)
            }
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<AuthResponse>())
        return _helper.suspendRequest<AuthResponse, AuthResponse>(_typeData, _ext)!!
    }

    public override suspend fun mfaLogin(
        authorizationHeader: String,
        userId: String,
        accountId: String,
        mfaCode: String,
    ): MfaDetails {
        val _ext: HttpRequestBuilder.() -> Unit = {
                method = HttpMethod.parse(method = "POST")
                url {
                    takeFrom(_ktorfit.baseUrl + "users/${"$userId".encodeURLPath()}/validatemfacode")
                    run {
                        // Because accountId is a non-null String, the early return never fires,
                        // and accountId is always added as a query parameter, e.g.
                        // "users/7/validatemfacode?accountId=42".
                        val accountIdNotNull = accountId ?: return@url
                        parameter("accountId", "$accountIdNotNull")
                    }
                }

                setBody(body = mfaCode)
                headers {
                    append("Authorization", authorizationHeader)
                }

            }
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<MfaDetails>())
        return _helper.suspendRequest<MfaDetails, MfaDetails>(_typeData, _ext)!!
    }

    public override suspend fun logout(
        authorizationHeader: String,
        userId: String,
        accountId: String,
        logoutData: LogoutData,
    ): Boolean {
        val _ext: HttpRequestBuilder.() -> Unit = {
                method = HttpMethod.parse(method = "POST")
                url {
                    takeFrom(_ktorfit.baseUrl + "users/${"$userId".encodeURLPath()}" +
                            "/accounts/${"$accountId".encodeURLPath()}/logout")
                }

                setBody(body = logoutData)
                headers {
                    append("Authorization", authorizationHeader)
                }

            }
        // The response body is converted to a Boolean, so the logout result is whatever boolean
        // the server returns.
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<Boolean>())
        return _helper.suspendRequest<Boolean, Boolean>(_typeData, _ext)!!
    }
}
