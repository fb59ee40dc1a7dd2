/*
 * Implements MaterialApi with one POST that sends a ByIdsApiRequest as the body and decodes the
 * reply as an ApiResponse wrapping a list of MaterialBase.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.crew.MaterialBase
import com.welvavex.kmp.cityworks.api.models.material.ByIdsApiRequest
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

internal class _MaterialApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper,
) : MaterialApi {
  override suspend fun byIds(request: ByIdsApiRequest): ApiResponse<List<MaterialBase>> {
    // typeInfo keeps the full generic type, so the converter can decode the nested
    // List<MaterialBase> rather than an erased ApiResponse.
    val _resultTypeInfo = typeInfo<ApiResponse<List<MaterialBase>>>()
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        // No separator is inserted here either, so _baseUrl needs a trailing "/".
        takeFrom(_baseUrl + "Services/AMS/Material/ByIds")
      }
      setBody(request)
    }
    return _helper.suspendRequest(_httpClient, _ext, _resultTypeInfo)!!
  }
}
