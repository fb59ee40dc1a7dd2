/*
 * Implements DesignerApi with two POST calls. Each method builds a request lambda that sets the
 * method, the URL and an optional body. It passes that lambda, with the expected response type, to
 * the converter helper. The helper runs the request on the shared HttpClient and decodes the
 * reply.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.CodeDesc
import com.welvavex.kmp.cityworks.api.models.PreferenceDomain
import com.welvavex.kmp.cityworks.api.models.codedescription.CodeDescriptionPayload
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

public class _DesignerApiImpl(
    private val _baseUrl: String,
    private val _httpClient: HttpClient,
    private val _helper: KtorfitConverterHelper,
) : DesignerApi {
    public override suspend fun preferences(): ApiResponse<List<PreferenceDomain>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                // The path is joined by plain concatenation with no slash added, so _baseUrl must
                // end with one.
                takeFrom(_baseUrl + "Services/AMS/Designer/Preferences")
            }
        }
        // typeInfo keeps the generic List element type for decoding; a null result from the helper
        // throws NullPointerException here.
        return _helper.suspendRequest(_httpClient, _ext, typeInfo<ApiResponse<List<PreferenceDomain>>>())!!
    }

    public override suspend fun codeDescriptions(payload: CodeDescriptionPayload):
            ApiResponse<List<CodeDesc>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_baseUrl + "Services/AMS/Designer/CodeDescriptions")
            }
            setBody(payload)
        }
        return _helper.suspendRequest(_httpClient, _ext, typeInfo<ApiResponse<List<CodeDesc>>>())!!
    }
}
