/*
 * Implements CategoryCustomFieldsTemplateApi with one POST call that sends a request object and
 * decodes an ApiResponse list of CategoryCustField. The method builds a request-configuring lambda
 * and a TypeData describing the result. It then passes both to KtorfitConverterHelper, which uses
 * the client and converters of the shared Ktorfit instance.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.CategoryCustField
import com.welvavex.kmp.cityworks.api.models.categoryCustomField.ByIdsApiRequest

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.TypeInfo

import kotlin.reflect.typeOf

public class _CategoryCustomFieldsTemplateApiImpl(
  private val _ktorfit: Ktorfit,
) : CategoryCustomFieldsTemplateApi {
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  public override suspend fun byCustomCategoryIds(request: ByIdsApiRequest): ApiResponse<List<CategoryCustField>> {
    // This lambda only configures the request; it runs later, inside the helper's suspendRequest.
    val _ktorfitBuilder: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        // The path is joined to baseUrl by plain string concatenation, so the base URL must end
        // with a slash. For example, a base of "api/" gives "api/Services/AMS/...".
        takeFrom("${_ktorfit.baseUrl}Services/AMS/CategoryCustomField/CategoryCustomFieldsByCustomCategoryIds")
      }
      if (request == null) {
        setBody(NullBody)
        setBodyType(TypeInfo(ByIdsApiRequest::class, typeOf<ByIdsApiRequest>()))
      } else if ((request as Any) is OutgoingContent) {
        setBody(request)
        setBodyType(null)
      } else {
        setBody(request)
        setBodyType(TypeInfo(ByIdsApiRequest::class, typeOf<ByIdsApiRequest>()))
      }
    }
    // Records the full generic type so the nested List<CategoryCustField> can be decoded, not just
    // the raw ApiResponse class.
    val _ktorfitTypeData: TypeData = TypeData.createTypeData(typeInfo =
        TypeInfo(ApiResponse::class, typeOf<ApiResponse<List<CategoryCustField>>>()))
    // The !! turns a null result from the helper into a NullPointerException.
    return _helper.suspendRequest<ApiResponse<List<CategoryCustField>>, ApiResponse<List<CategoryCustField>>>(_ktorfitTypeData, _ktorfitBuilder)!!
  }
}
