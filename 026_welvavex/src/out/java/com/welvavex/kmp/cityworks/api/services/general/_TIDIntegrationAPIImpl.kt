/*
 * Sends two POST calls to the GIS service paths by building Ktor request settings and handing them
 * to a Ktorfit converter helper, which runs them and converts the response. Each method builds a
 * builder lambda and a TypeData for its result type, then asks the shared helper to run the
 * request.
 */
package com.welvavex.kmp.cityworks.api.services.general

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.GisIntegrationAssignment
import com.welvavex.kmp.cityworks.api.models.authentication.GISIntegrationRequest
import com.welvavex.kmp.cityworks.api.models.authentication.TIDIntegrationNameApiRequest

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

@Suppress(
    "NAME_SHADOWING",
    "UNCHECKED_CAST",
    "REDUNDANT_PROJECTION",
    "USELESS_CAST",
    "UNUSED_ANONYMOUS_PARAMETER",
    "LocalVariableName",
    "RemoveRedundantQualifierName",
    "LongMethod",
)
internal class _TIDIntegrationAPIImpl(
    _ktorfit: Ktorfit,
) : TIDIntegrationAPI {
    private val _ktorfit: Ktorfit = _ktorfit

    /**
     * Built once from the injected Ktorfit and shared by both methods, so both use the same
     * converter setup.
     */
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

    override suspend
        fun tidIntegrationName(request: TIDIntegrationNameApiRequest): ApiResponse<String>
        {
        // Only configures the request; nothing is sent until the helper runs this lambda.
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse(method = "POST")
    this.url {
            // Plain string concatenation adds no separator, so baseUrl must end with a slash for
            // this path to resolve under it.
            takeFrom(_ktorfit.baseUrl + "Services/GIS/oauth2/tidintegrationname")
    }
    setBody(request)
        }

        // The full generic type, ApiResponse<String>, tells the helper which converter decodes the
        // body.
        val _typeData =
            TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<String>>())

        // A null result from the helper throws a NullPointerException here, never returning null.
        return _helper.suspendRequest(_typeData, _ext)!!    }

    override suspend
        fun fetchGisIntegrations(request: GISIntegrationRequest, authorizationHeader: String): ApiResponse<List<GisIntegrationAssignment>>
        {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse(method = "POST")
    this.url {
            takeFrom(_ktorfit.baseUrl + "Services/GIS/GisIntegration/Assignments")
    }
    setBody(request)
    headers {
            // The caller supplies the whole header value, which is sent unchanged.
            append(name = "Authorization", value = authorizationHeader)
            append(name = "Content-Type", value = "application/json")
    }
        }

        val _typeData =
            TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<GisIntegrationAssignment>>>())

        return _helper.suspendRequest(_typeData, _ext)!!    }
}
