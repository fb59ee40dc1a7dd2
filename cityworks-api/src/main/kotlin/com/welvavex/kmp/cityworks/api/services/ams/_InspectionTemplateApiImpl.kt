/*
 * Sends inspection template queries to the server and returns its decoded replies. Each of the
 * four methods issues a POST to its own fixed path under the base URL, with the caller's request
 * object as the body. Each builds a request-configuration lambda and hands it, with the shared
 * client and the expected response type, to the converter helper's suspendRequest. The class keeps
 * no state beyond its constructor values, so calls may run in any order.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.InspTempEntityBase
import com.welvavex.kmp.cityworks.api.models.InspTemplateBase
import com.welvavex.kmp.cityworks.api.models.form.template.InspTemplateQA
import com.welvavex.kmp.cityworks.api.models.inspectiontemplate.ByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.inspectiontemplate.EntityTypesApiRequest
import com.welvavex.kmp.cityworks.api.models.inspectiontemplate.QAApiRequest
import com.welvavex.kmp.cityworks.api.models.inspectiontemplate.TemplatesApiRequest
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

@Suppress(
    "UNCHECKED_CAST",
    "NO_ACTUAL_FOR_EXPECT",
    "UNUSED_ANONYMOUS_PARAMETER",
    "REDUNDANT_PROJECTION",
    "RedundantVisibilityModifier",
    "RemoveRedundantBackticks",
)
internal class _InspectionTemplateApiImpl(
    private val _baseUrl: String,
    private val _httpClient: HttpClient,
    private val _helper: KtorfitConverterHelper,
) : InspectionTemplateApi {
    override suspend fun byIds(request: ByIdsApiRequest): ApiResponse<List<InspTemplateBase>> {
        // The lambda only describes the request; it runs when the helper builds the call.
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse(method = "POST")
            url {
                // Plain concatenation, so _baseUrl needs a trailing slash: a base of "api" gives
                // "apiServices/...", not "api/Services/...".
                takeFrom(_baseUrl + "Services/AMS/InspectionTemplate/ByIds")
            }
            setBody(request)
        }
        // typeInfo keeps the full generic type so the reply decodes as a typed list, and !! turns
        // a null result into a NullPointerException.
        return _helper.suspendRequest(_httpClient, _ext, typeInfo<ApiResponse<List<InspTemplateBase>>>())!!
    }

    /**
     * Same POST pattern as byIds, differing only in path and element type.
     */
    override suspend fun entityTypes(request: EntityTypesApiRequest): ApiResponse<List<InspTempEntityBase>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse(method = "POST")
            url {
                takeFrom(_baseUrl + "Services/AMS/InspectionTemplate/EntityTypes")
            }
            setBody(request)
        }
        return _helper.suspendRequest(_httpClient, _ext, typeInfo<ApiResponse<List<InspTempEntityBase>>>())!!
    }

    /**
     * Returns question-and-answer entries rather than templates.
     */
    override suspend fun qa(request: QAApiRequest): ApiResponse<List<InspTemplateQA>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse(method = "POST")
            url {
                takeFrom(_baseUrl + "Services/AMS/InspectionTemplate/QA")
            }
            setBody(request)
        }
        return _helper.suspendRequest(_httpClient, _ext, typeInfo<ApiResponse<List<InspTemplateQA>>>())!!
    }

    /**
     * Shares byIds' response type but posts to the Templates path.
     */
    override suspend fun templates(request: TemplatesApiRequest): ApiResponse<List<InspTemplateBase>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse(method = "POST")
            url {
                takeFrom(_baseUrl + "Services/AMS/InspectionTemplate/Templates")
            }
            setBody(request)
        }
        return _helper.suspendRequest(_httpClient, _ext, typeInfo<ApiResponse<List<InspTemplateBase>>>())!!
    }
}
