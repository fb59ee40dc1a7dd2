/*
 * Posts a table-name lookup to the relates service and returns the decoded list of RelEmpToField
 * entries. byTableName only describes the request in a lambda. The helper built from the same
 * Ktorfit runs that lambda, sends the call and converts the reply to the requested type.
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

internal class _RelatesApiImpl(
  private val _ktorfit: Ktorfit
) : RelatesApi {
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  public override suspend fun byTableName(requestApi: ByTableName): ApiResponse<List<RelEmpToField>> {
    val _start: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        // The path is appended to baseUrl as a string, so a base without a trailing "/" merges its
        // last segment with "Services".
        takeFrom(_ktorfit.baseUrl + "Services/AMS/Relates/ByTableName")
      }
      setBody(requestApi)
    }
    // The full generic type is passed so converters can decode the list elements; !! throws
    // NullPointerException if the helper yields null.
    return _helper.suspendRequest<ApiResponse<List<RelEmpToField>>, ApiResponse<List<RelEmpToField>>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<RelEmpToField>>>()), _start)!!
  }
}
