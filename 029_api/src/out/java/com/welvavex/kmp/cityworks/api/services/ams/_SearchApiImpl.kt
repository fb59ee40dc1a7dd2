/*
 * Runs a search by posting an Execute body to the search service and decoding the reply as
 * RelEmpToField entries. execute describes method, URL and body in a lambda. The shared helper
 * applies the lambda, performs the call and converts the response.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.Execute
import com.welvavex.kmp.cityworks.api.models.relates.RelEmpToField
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

internal class _SearchApiImpl(
  private val _ktorfit: Ktorfit
) : SearchApi {
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  public override suspend fun execute(requestApi: Execute): ApiResponse<List<RelEmpToField>> {
    val _start: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        // baseUrl and the path are concatenated, so baseUrl must end with "/" for
        // "Services/AMS/Search/Execute" to form its own segment.
        takeFrom(_ktorfit.baseUrl + "Services/AMS/Search/Execute")
      }
      setBody(requestApi)
    }
    // Both type parameters match, so the decoded body is returned unchanged; a null result makes
    // !! throw NullPointerException.
    return _helper.suspendRequest<ApiResponse<List<RelEmpToField>>, ApiResponse<List<RelEmpToField>>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<RelEmpToField>>>()), _start)!!
  }
}
