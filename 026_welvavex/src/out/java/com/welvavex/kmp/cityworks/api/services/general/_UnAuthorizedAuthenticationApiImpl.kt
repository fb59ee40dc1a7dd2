/*
 * Implements the unauthenticated authentication API on top of a Ktorfit instance by sending three
 * POST requests that exchange login details, a GIS token or a TID token for a CityworksToken. Each
 * method builds an HttpRequestBuilder lambda that sets the method, the URL and the body. The URL
 * is the Ktorfit base URL plus a fixed path. The method then passes that lambda, with the expected
 * response type, to the shared converter helper, which runs the request and converts the result.
 * The GIS and TID calls also append Accept and Content-Type headers, which the plain authenticate
 * call does not.
 */
package com.welvavex.kmp.cityworks.api.services.general

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.authentication.AuthenticateApiRequest
import com.welvavex.kmp.cityworks.api.models.authentication.AuthenticateGisTokenApiRequest
import com.welvavex.kmp.cityworks.api.models.authentication.AuthenticateTIDTokenApiRequest
import com.welvavex.kmp.cityworks.api.support.CityworksToken
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.typeInfo

/**
 * Keeps no per-call state, only the Ktorfit instance and a helper built from it, so all three
 * calls share them.
 */
public class _UnAuthorizedAuthenticationApiImpl(
    private val _ktorfit: Ktorfit,
) : UnAuthorizedAuthenticationApi {
    /**
     * Created once per instance from the same Ktorfit, so every request here goes through that
     * Ktorfit's client and converters.
     */
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

    /**
     * Retrieves a Cityworks authorization key.
     * POST Services/General/Authentication/Authenticate
     * @param request Details of the request.
     * @return The Cityworks authorization key.
     */
    override suspend fun authenticate(request: AuthenticateApiRequest):
        ApiResponse<CityworksToken> {
        val ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                // The path is joined to baseUrl by plain string concatenation, so baseUrl needs a
                // trailing slash: a base ending in "api/" gives
                // "api/Services/General/Authentication/Authenticate", while one ending in "api"
                // would run the segments together.
                takeFrom(
                    _ktorfit.baseUrl + "Services/General/Authentication/Authenticate"
                )
            }
            val _body = request
            if (_body == null) {
                setBody(NullBody)
                bodyType = typeInfo<AuthenticateApiRequest>()
            } else if (_body is OutgoingContent) {
                setBody(_body)
                bodyType = null
            } else {
                setBody(_body)
                // bodyType tells the client's serialization which type to use when encoding the
                // request object.
                bodyType = typeInfo<AuthenticateApiRequest>()
            }
        }

        // Carries the full generic type ApiResponse<CityworksToken> so the helper can choose a
        // converter and decode the response with its type argument intact.
        val typeInfo = TypeData.createTypeData(
            typeInfo = typeInfo<ApiResponse<CityworksToken>>()
        )

        // The !! throws NullPointerException if the helper yields null instead of a response.
        return _helper.suspendRequest<ApiResponse<CityworksToken>>(typeInfo, ext)!!
    }

    /**
     * Retrieves a Cityworks authorization key from a GIS token.
     * POST Services/General/Authentication/AuthenticateGisToken
     * @param request Details of the request.
     * @return The Cityworks authorization key.
     */
    override suspend fun authenticateGisToken(request: AuthenticateGisTokenApiRequest):
        ApiResponse<CityworksToken> {
        val ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(
                    _ktorfit.baseUrl + "Services/General/Authentication/AuthenticateGisToken"
                )
            }
            val _body = request
            if (_body == null) {
                setBody(NullBody)
                bodyType = typeInfo<AuthenticateGisTokenApiRequest>()
            } else if (_body is OutgoingContent) {
                setBody(_body)
                bodyType = null
            } else {
                setBody(_body)
                bodyType = typeInfo<AuthenticateGisTokenApiRequest>()
            }
            headers {
                // These headers are appended to every GIS-token request, and the JSON Content-Type
                // matches the serialized request body.
                append("Accept", "text/plain")
                append("Content-Type", "application/json")
            }
        }

        val typeInfo = TypeData.createTypeData(
            typeInfo = typeInfo<ApiResponse<CityworksToken>>()
        )

        return _helper.suspendRequest<ApiResponse<CityworksToken>>(typeInfo, ext)!!
    }

    /**
     * Retrieves a Cityworks authorization key from a TID token.
     * POST Services/General/Authentication/AuthenticateTidToken
     * @param data Details of the request.
     * @return The Cityworks authorization key.
     */
    override suspend fun authenticateTidToken(data: AuthenticateTIDTokenApiRequest):
        ApiResponse<CityworksToken> {
        val ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(
                    _ktorfit.baseUrl + "Services/General/Authentication/AuthenticateTidToken"
                )
            }
            val _body = data
            if (_body == null) {
                setBody(NullBody)
                bodyType = typeInfo<AuthenticateTIDTokenApiRequest>()
            } else if (_body is OutgoingContent) {
                setBody(_body)
                bodyType = null
            } else {
                setBody(_body)
                bodyType = typeInfo<AuthenticateTIDTokenApiRequest>()
            }
            headers {
                // Same header pair as the GIS-token call.
                append("Accept", "text/plain")
                append("Content-Type", "application/json")
            }
        }

        val typeInfo = TypeData.createTypeData(
            typeInfo = typeInfo<ApiResponse<CityworksToken>>()
        )

        return _helper.suspendRequest<ApiResponse<CityworksToken>>(typeInfo, ext)!!
    }
}
