/*
 * Implements AuthenticationApi by turning each call into a POST to a fixed path under the Ktorfit
 * base URL and decoding the reply as an ApiResponse of the declared type. Each method captures its
 * return type with typeInfo, passes it to the shared helper's suspendRequest, and builds the
 * request in the trailing lambda. ApiVersion, Domains and Version send no body, while user and
 * validate send their request object. Calls share only the Ktorfit instance and helper, so they
 * need no particular order.
 */
package com.welvavex.kmp.cityworks.api.services.general

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.typeInfo

/**
 * Implementation of [AuthenticationApi]
 */
internal class _AuthenticationApiImpl(
    private val _ktorfit: Ktorfit
) : AuthenticationApi {

    /**
     * One helper is built per instance from the same Ktorfit object and reused by every method to
     * run requests and convert responses.
     */
    private val _helper = KtorfitConverterHelper(_ktorfit)

    override suspend fun apiVersion(): com.welvavex.kmp.cityworks.api.ApiResponse<kotlin.String> {
        // The full generic type, including its type argument, is captured so the converter can
        // decode the reply as ApiResponse<String> and not just a raw type.
        val _info = typeInfo<com.welvavex.kmp.cityworks.api.ApiResponse<kotlin.String>>()
        // The trailing !! turns a null result from the helper into a NullPointerException, so
        // callers get either a response or an exception.
        return _helper.suspendRequest<com.welvavex.kmp.cityworks.api.ApiResponse<kotlin.String>, Any?>(
            TypeData.createTypeData(typeInfo = _info)
        ) {
            method = HttpMethod.parse("POST")
            url {
                // The path is joined by plain string concatenation, so the base URL must end with
                // a slash. A base ending in "/api/" yields
                // "/api/Services/General/Authentication/ApiVersion", but one ending in "/api"
                // yields "/apiServices/General/Authentication/ApiVersion".
                takeFrom(_ktorfit.baseUrl + "Services/General/Authentication/ApiVersion")
            }
            // No body
        }!!
    }

    override suspend fun domains(): com.welvavex.kmp.cityworks.api.ApiResponse<kotlin.collections.List<com.welvavex.kmp.cityworks.api.models.authentication.Domain>> {
        val _info = typeInfo<com.welvavex.kmp.cityworks.api.ApiResponse<kotlin.collections.List<com.welvavex.kmp.cityworks.api.models.authentication.Domain>>>()
        return _helper.suspendRequest<com.welvavex.kmp.cityworks.api.ApiResponse<kotlin.collections.List<com.welvavex.kmp.cityworks.api.models.authentication.Domain>>, Any?>(
            TypeData.createTypeData(typeInfo = _info)
        ) {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/General/Authentication/Domains")
            }
            // No body
        }!!
    }

    override suspend fun user(request: com.welvavex.kmp.cityworks.api.models.authentication.UserApiRequest): com.welvavex.kmp.cityworks.api.ApiResponse<com.welvavex.kmp.cityworks.api.models.authentication.User> {
        val _info = typeInfo<com.welvavex.kmp.cityworks.api.ApiResponse<com.welvavex.kmp.cityworks.api.models.authentication.User>>()
        return _helper.suspendRequest<com.welvavex.kmp.cityworks.api.ApiResponse<com.welvavex.kmp.cityworks.api.models.authentication.User>, Any?>(
            TypeData.createTypeData(typeInfo = _info)
        ) {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/General/Authentication/User")
            }
            // Chooses how the body is encoded. Ready-made OutgoingContent is sent as is, with
            // bodyType null so no converter serializes it. Any other object carries the declared
            // request type so the serializer can encode it.
            when (val _body: Any? = request) {
                null -> {
                    body = NullBody
                    bodyType = typeInfo<com.welvavex.kmp.cityworks.api.models.authentication.UserApiRequest>()
                }
                is OutgoingContent -> {
                    body = _body
                    bodyType = null
                }
                else -> {
                    body = _body
                    bodyType = typeInfo<com.welvavex.kmp.cityworks.api.models.authentication.UserApiRequest>()
                }
            }
        }!!
    }

    override suspend fun validate(request: com.welvavex.kmp.cityworks.api.models.authentication.ValidateApiRequest): com.welvavex.kmp.cityworks.api.ApiResponse<kotlin.Boolean> {
        val _info = typeInfo<com.welvavex.kmp.cityworks.api.ApiResponse<kotlin.Boolean>>()
        return _helper.suspendRequest<com.welvavex.kmp.cityworks.api.ApiResponse<kotlin.Boolean>, Any?>(
            TypeData.createTypeData(typeInfo = _info)
        ) {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/General/Authentication/Validate")
            }
            // Same body rules as in user, with ValidateApiRequest as the declared type for
            // serialization.
            when (val _body: Any? = request) {
                null -> {
                    body = NullBody
                    bodyType = typeInfo<com.welvavex.kmp.cityworks.api.models.authentication.ValidateApiRequest>()
                }
                is OutgoingContent -> {
                    body = _body
                    bodyType = null
                }
                else -> {
                    body = _body
                    bodyType = typeInfo<com.welvavex.kmp.cityworks.api.models.authentication.ValidateApiRequest>()
                }
            }
        }!!
    }

    override suspend fun version(): com.welvavex.kmp.cityworks.api.ApiResponse<kotlin.String> {
        val _info = typeInfo<com.welvavex.kmp.cityworks.api.ApiResponse<kotlin.String>>()
        return _helper.suspendRequest<com.welvavex.kmp.cityworks.api.ApiResponse<kotlin.String>, Any?>(
            TypeData.createTypeData(typeInfo = _info)
        ) {
            // Like every other endpoint here, this one uses POST even though it sends no body.
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/General/Authentication/Version")
            }
            // No body
        }!!
    }
}
