/*
 * Calls the authentication endpoints of a remote service over HTTP and returns each decoded reply
 * as an ApiResponse. Every method builds a lambda that configures a request with POST, an endpoint
 * path, and sometimes a body and headers. It then passes that lambda, the shared HttpClient and
 * the expected result type to the converter helper, which runs the call while suspending and
 * converts the reply. The class keeps no state beyond its three constructor values, so calls are
 * independent and may run in any order.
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

import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * The base URL is joined to each path by plain string concatenation, so it must end in a slash:
 * "api/" plus "Services/General/Authentication/Version" gives
 * "api/Services/General/Authentication/Version", but "api" would give "apiServices/...".
 */
public class _AuthenticationApiImpl(
    private val _baseUrl: String,
    private val _httpClient: HttpClient,
    private val _helper: KtorfitConverterHelper
) : AuthenticationApi {
    override suspend fun apiVersion(): ApiResponse<String> {
        // The lambda only describes the request and runs later on a builder the helper creates, so
        // nothing is sent until suspendRequest is called.
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")

            this.url {
                takeFrom(_baseUrl + "Services/General/Authentication/ApiVersion")
            }
        }

        // typeInfo carries the full generic type, String inside ApiResponse, so the helper can
        // decode into it; the !! turns a null result into a NullPointerException instead of
        // returning null.
        return _helper.suspendRequest<ApiResponse<String>>(_httpClient, _ext, typeInfo<ApiResponse<String>>())!!
    }

    override suspend fun domains(): ApiResponse<List<Domain>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")

            this.url {
                takeFrom(_baseUrl + "Services/General/Authentication/Domains")
            }
        }

        // The type information keeps the Domain element type of the list, which the helper needs
        // to decode each entry.
        return _helper.suspendRequest<ApiResponse<List<Domain>>>(_httpClient, _ext,
                typeInfo<ApiResponse<List<Domain>>>())!!
    }

    override suspend fun user(request: UserApiRequest): ApiResponse<User> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")

            this.url {
                takeFrom(_baseUrl + "Services/General/Authentication/User")
            }

            this.setBody(request)
        }

        // The request passed to setBody must be encodable by the HttpClient's configuration.
        return _helper.suspendRequest<ApiResponse<User>>(_httpClient, _ext, typeInfo<ApiResponse<User>>())!!
    }

    override suspend fun validate(request: ValidateApiRequest): ApiResponse<Boolean> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")

            this.url {
                takeFrom(_baseUrl + "Services/General/Authentication/Validate")
            }

            this.setBody(request)
        }

        return _helper.suspendRequest<ApiResponse<Boolean>>(_httpClient, _ext, typeInfo<ApiResponse<Boolean>>())!!
    }

    override suspend fun version(): ApiResponse<String> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")

            this.url {
                takeFrom(_baseUrl + "Services/General/Authentication/Version")
            }
        }

        return _helper.suspendRequest<ApiResponse<String>>(_httpClient, _ext, typeInfo<ApiResponse<String>>())!!
    }

    /**
     * Sends the credentials as the body and yields a CityworksToken wrapped in ApiResponse, the
     * same result type as the two token-exchange methods below.
     */
    override suspend fun authenticate(request: AuthenticateApiRequest): ApiResponse<CityworksToken> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")

            this.url {
                takeFrom(_baseUrl + "Services/General/Authentication/Authenticate")
            }

            this.setBody(request)
        }

        return _helper.suspendRequest<ApiResponse<CityworksToken>>(_httpClient, _ext, typeInfo<ApiResponse<CityworksToken>>())!!
    }

    override suspend fun authenticateTidToken(data: AuthenticateTIDTokenApiRequest): ApiResponse<CityworksToken> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")

            this.url {
                takeFrom(_baseUrl + "Services/General/Authentication/AuthenticateTidToken")
            }

            this.setBody(data)
            headers {
                // Only this method and authenticateGisToken add explicit Accept and Content-Type
                // headers; the other methods leave both to the client's defaults.
                append("Accept", "text/plain")
                append("Content-Type", "application/json")
            }
        }

        return _helper.suspendRequest<ApiResponse<CityworksToken>>(_httpClient, _ext, typeInfo<ApiResponse<CityworksToken>>())!!
    }

    override suspend fun authenticateGisToken(request: AuthenticateGisTokenApiRequest): ApiResponse<CityworksToken> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")

            this.url {
                // Mirrors authenticateTidToken with the same body handling and headers, differing
                // only in the path and the request type.
                takeFrom(_baseUrl + "Services/General/Authentication/AuthenticateGisToken")
            }

            this.setBody(request)
            headers {
                append("Accept", "text/plain")
                append("Content-Type", "application/json")
            }
        }

        return _helper.suspendRequest<ApiResponse<CityworksToken>>(_httpClient, _ext, typeInfo<ApiResponse<CityworksToken>>())!!
    }
}
