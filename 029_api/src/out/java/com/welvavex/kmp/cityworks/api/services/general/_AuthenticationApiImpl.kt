/*
 * Implements AuthenticationApi by sending each call as an HTTP POST to a fixed path under the
 * Ktorfit base URL and decoding the reply into an ApiResponse of the declared type. Each method
 * builds a TypeData for its full return type and passes it, with a request-builder block, to one
 * shared KtorfitConverterHelper. Calls share no mutable state and can run in any order. Five
 * methods send their request model as the body, and three send no body.
 */
package com.welvavex.kmp.cityworks.api.services.general

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.authentication.AuthenticateApiRequest
import com.welvavex.kmp.cityworks.api.models.authentication.AuthenticateGisTokenApiRequest
import com.welvavex.kmp.cityworks.api.models.authentication.AuthenticateTIDTokenApiRequest
import com.welvavex.kmp.cityworks.api.models.authentication.Domain
import com.welvavex.kmp.cityworks.api.models.authentication.User
import com.welvavex.kmp.cityworks.api.models.authentication.UserApiRequest
import com.welvavex.kmp.cityworks.api.models.authentication.ValidateApiRequest
import com.welvavex.kmp.cityworks.api.support.CityworksToken
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.headers
import io.ktor.client.request.setBody
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * Takes the configured Ktorfit instance, whose baseUrl prefixes every path and whose converters
 * decode every response.
 */
class _AuthenticationApiImpl(
    private val _ktorfit: Ktorfit,
) : AuthenticationApi {
    /**
     * Created once per instance and reused by all eight calls, so each call converts through the
     * same Ktorfit setup.
     */
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

    override suspend fun apiVersion(): com.welvavex.kmp.cityworks.api.ApiResponse<kotlin.String> {
        // Captures the complete generic type, ApiResponse<String> here, so the converter knows the
        // inner type that erasure would otherwise hide.
        val _resultTypeData = TypeData.createTypeData(
            typeInfo = typeInfo<com.welvavex.kmp.cityworks.api.ApiResponse<kotlin.String>>()
        )
        // The result type and request type are the same here. The trailing !! turns a null result
        // from the helper into a NullPointerException, so callers always get a non-null
        // ApiResponse or an exception.
        return _helper.suspendRequest<ApiResponse<String>, ApiResponse<String>>(_resultTypeData) {
            // Every endpoint in this class uses POST, including those that send no body.
            this.method = io.ktor.http.HttpMethod.parse("POST")
            url {
                // The base URL and path are joined with no separator, so any slash between them
                // must come from baseUrl itself.
                takeFrom(_ktorfit.baseUrl + "Services/General/Authentication/ApiVersion")
            }
        }!!
    }

    override suspend fun authenticate(request: AuthenticateApiRequest): com.welvavex.kmp.cityworks.api.ApiResponse<CityworksToken> {
        val _resultTypeData = TypeData.createTypeData(
            typeInfo = typeInfo<com.welvavex.kmp.cityworks.api.ApiResponse<CityworksToken>>()
        )
        return _helper.suspendRequest<ApiResponse<CityworksToken>, ApiResponse<CityworksToken>>(_resultTypeData) {
            this.method = io.ktor.http.HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/General/Authentication/Authenticate")
            }
            // The request model goes out as the body, and its encoding depends on the converters
            // installed on the client.
            setBody(request)
        }!!
    }

    override suspend fun authenticateGisToken(request: AuthenticateGisTokenApiRequest): com.welvavex.kmp.cityworks.api.ApiResponse<CityworksToken> {
        val _resultTypeData = TypeData.createTypeData(
            typeInfo = typeInfo<com.welvavex.kmp.cityworks.api.ApiResponse<CityworksToken>>()
        )
        return _helper.suspendRequest<ApiResponse<CityworksToken>, ApiResponse<CityworksToken>>(_resultTypeData) {
            this.method = io.ktor.http.HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/General/Authentication/AuthenticateGisToken")
            }
            setBody(request)
            // Only this call and authenticateTidToken set Accept and Content-Type explicitly,
            // asking for a text/plain reply while declaring a JSON body.
            headers {
                append("Accept", "text/plain")
                append("Content-Type", "application/json")
            }
        }!!
    }

    override suspend fun authenticateTidToken(data: AuthenticateTIDTokenApiRequest): com.welvavex.kmp.cityworks.api.ApiResponse<CityworksToken> {
        val _resultTypeData = TypeData.createTypeData(
            typeInfo = typeInfo<com.welvavex.kmp.cityworks.api.ApiResponse<CityworksToken>>()
        )
        return _helper.suspendRequest<ApiResponse<CityworksToken>, ApiResponse<CityworksToken>>(_resultTypeData) {
            this.method = io.ktor.http.HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/General/Authentication/AuthenticateTidToken")
            }
            // Same flow as authenticateGisToken, except the body parameter is named data.
            setBody(data)
            headers {
                append("Accept", "text/plain")
                append("Content-Type", "application/json")
            }
        }!!
    }

    override suspend fun domains(): com.welvavex.kmp.cityworks.api.ApiResponse<List<Domain>> {
        val _resultTypeData = TypeData.createTypeData(
            typeInfo = typeInfo<com.welvavex.kmp.cityworks.api.ApiResponse<List<Domain>>>()
        )
        // The List<Domain> element type is kept in _resultTypeData, so the converter can decode
        // each element rather than an untyped list.
        return _helper.suspendRequest<ApiResponse<List<Domain>>, ApiResponse<List<Domain>>>(_resultTypeData) {
            this.method = io.ktor.http.HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/General/Authentication/Domains")
            }
        }!!
    }

    override suspend fun user(request: UserApiRequest): com.welvavex.kmp.cityworks.api.ApiResponse<User> {
        val _resultTypeData = TypeData.createTypeData(
            typeInfo = typeInfo<com.welvavex.kmp.cityworks.api.ApiResponse<User>>()
        )
        return _helper.suspendRequest<ApiResponse<User>, ApiResponse<User>>(_resultTypeData) {
            this.method = io.ktor.http.HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/General/Authentication/User")
            }
            // Sends the UserApiRequest and decodes the reply into ApiResponse<User>.
            setBody(request)
        }!!
    }

    override suspend fun validate(request: ValidateApiRequest): com.welvavex.kmp.cityworks.api.ApiResponse<Boolean> {
        val _resultTypeData = TypeData.createTypeData(
            typeInfo = typeInfo<com.welvavex.kmp.cityworks.api.ApiResponse<Boolean>>()
        )
        // The Boolean inside the ApiResponse carries the server's validation answer for the sent
        // ValidateApiRequest.
        return _helper.suspendRequest<ApiResponse<Boolean>, ApiResponse<Boolean>>(_resultTypeData) {
            this.method = io.ktor.http.HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/General/Authentication/Validate")
            }
            setBody(request)
        }!!
    }

    override suspend fun version(): com.welvavex.kmp.cityworks.api.ApiResponse<kotlin.String> {
        val _resultTypeData = TypeData.createTypeData(
            typeInfo = typeInfo<com.welvavex.kmp.cityworks.api.ApiResponse<kotlin.String>>()
        )
        // Same shape as apiVersion, differing only in the path, so the two return separate server
        // values through identical decoding.
        return _helper.suspendRequest<ApiResponse<String>, ApiResponse<String>>(_resultTypeData) {
            this.method = io.ktor.http.HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/General/Authentication/Version")
            }
        }!!
    }
}
