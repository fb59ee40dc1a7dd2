/*
 * Implements CategoryCustomFieldsTemplateApi by turning each call into a POST request on the
 * stored base URL. The Ktorfit converter helper then sends it through the stored HttpClient and
 * converts the reply to the declared response type.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.CategoryCustField
import com.welvavex.kmp.cityworks.api.models.categoryCustomField.ByIdsApiRequest
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "RedundantVisibilityModifier", "UnusedImport",
    "REDUNDANT_PROJECTION", "RemoveRedundantBackticks")
public class _CategoryCustomFieldsTemplateApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper,
) : CategoryCustomFieldsTemplateApi {
  public override suspend fun byCustomCategoryIds(request: ByIdsApiRequest): ApiResponse<List<CategoryCustField>> {
    // This lambda only records the method, URL and request body. Nothing in this method invokes
    // it; it is handed to the helper.
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        // The path is joined by plain string concatenation, so the base URL needs a trailing
        // slash. A base ending in "cw/" gives "cw/Services/AMS/...", but without the slash the
        // segments run together.
        takeFrom(this@_CategoryCustomFieldsTemplateApiImpl._baseUrl + "Services/AMS/CategoryCustomField/CategoryCustomFieldsByCustomCategoryIds")
      }
      setBody(request)
    }

    // The non-null assertion turns a null from the helper into an exception instead of a null
    // return.
    return _helper.suspendRequest<ApiResponse<List<CategoryCustField>>>(this@_CategoryCustomFieldsTemplateApiImpl._httpClient,
        _ext, typeInfo<ApiResponse<List<CategoryCustField>>>())!!
  }
}
