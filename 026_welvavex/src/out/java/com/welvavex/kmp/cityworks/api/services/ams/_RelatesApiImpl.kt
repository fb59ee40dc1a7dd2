/*
 * Posts a table-name lookup to the AMS Relates endpoint and returns the list decoded from the
 * response. Method, URL and body are set in a lambda applied to the request builder. The type data
 * keeps the full generic list type so the converter can decode the nested elements.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.relates.ByTableName
import com.welvavex.kmp.cityworks.api.models.relates.RelEmpToField
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

public class _RelatesApiImpl(
  private val _ktorfit: Ktorfit,
) : RelatesApi {
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  override suspend fun byTableName(requestApi: ByTableName): ApiResponse<List<RelEmpToField>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "Services/AMS/Relates/ByTableName")
      }
      setBody(requestApi)
    }
    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<List<RelEmpToField>>>(),
    )
    // Throws a NullPointerException if the helper yields null, so callers always receive a
    // non-null response object.
    return _helper.suspendRequest<ApiResponse<List<RelEmpToField>>, ApiResponse<List<RelEmpToField>>>(_typeData, _ext)!!
  }
}
