/*
 * Implements UniversalCustomFieldApi with a single call that POSTs a ByTypeApiRequest to a fixed
 * path under the base URL and returns the decoded ApiResponse holding CWFieldBase items.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.CWFieldBase
import com.welvavex.kmp.cityworks.api.models.universalcustomfield.ByTypeApiRequest
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

internal class _UniversalCustomFieldApiImpl(
    private val _baseUrl: String,
    private val _httpClient: HttpClient,
    private val _helper: KtorfitConverterHelper,
) : UniversalCustomFieldApi {
    override suspend fun byType(request: ByTypeApiRequest): ApiResponse<List<CWFieldBase>> {
        // The lambda sets the method, URL and body, and it is passed to the helper rather than run
        // here.
        val _request: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                // Without a trailing slash on the base URL, its last segment runs straight into
                // Services.
                takeFrom(this@_UniversalCustomFieldApiImpl._baseUrl + "Services/AMS/UniversalCustomField/ByType")
            }
            setBody(request)
        }
        // Keeps the full generic type, including the list element, so the converter can decode
        // CWFieldBase items.
        val _typeInfo = typeInfo<ApiResponse<List<CWFieldBase>>>()
        // The !! makes a null helper result throw instead of returning null.
        return _helper.suspendRequest<ApiResponse<List<CWFieldBase>>>(
            this._httpClient, _request, _typeInfo,
        )!!
    }
}
