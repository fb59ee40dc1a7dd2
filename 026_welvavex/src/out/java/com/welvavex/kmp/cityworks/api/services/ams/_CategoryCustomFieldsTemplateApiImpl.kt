/*
 * Sends a POST to the AMS category custom field endpoint with a by-ids request and decodes the
 * reply into an ApiResponse holding a list of CategoryCustField. The method builds a lambda that
 * sets the request's method, URL and body, then passes it with the expected result type to the
 * converter helper, which runs the call through the Ktorfit instance.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.CategoryCustField
import com.welvavex.kmp.cityworks.api.models.categoryCustomField.ByIdsApiRequest
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

internal class _CategoryCustomFieldsTemplateApiImpl(
    private val _ktorfit: Ktorfit,
) : CategoryCustomFieldsTemplateApi {
    private val _helper = KtorfitConverterHelper(_ktorfit)

    override suspend fun byCustomCategoryIds(
        request: ByIdsApiRequest,
    ): ApiResponse<List<CategoryCustField>> {
        // The URL is the Ktorfit base URL joined to the path by plain string concatenation, so the
        // base URL must end with a slash for the path to be appended correctly.
        val _extensions: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url { takeFrom(_ktorfit.baseUrl + "Services/AMS/CategoryCustomField/CategoryCustomFieldsByCustomCategoryIds") }
            setBody(request)
        }
        // The !! throws a NullPointerException if the helper returns null instead of a decoded
        // value.
        return _helper.suspendRequest<ApiResponse<List<CategoryCustField>>, ApiResponse<List<CategoryCustField>>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<CategoryCustField>>>()), _extensions)!!
    }
}
