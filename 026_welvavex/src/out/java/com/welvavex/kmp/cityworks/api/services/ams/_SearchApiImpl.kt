/*
 * Runs an AMS search by posting the Execute payload to the Search endpoint and returns the
 * response decoded as a list of RelEmpToField records.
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

public class _SearchApiImpl(
  private val _ktorfit: Ktorfit,
) : SearchApi {
  /**
   * Built once from the injected Ktorfit instance and shared by every call on this object.
   */
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  override suspend fun execute(requestApi: Execute): ApiResponse<List<RelEmpToField>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        // No separator is added between base URL and path, so a base URL without a trailing slash
        // would run into the path.
        takeFrom(_ktorfit.baseUrl + "Services/AMS/Search/Execute")
      }
      setBody(requestApi)
    }
    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<List<RelEmpToField>>>(),
    )
    return _helper.suspendRequest<ApiResponse<List<RelEmpToField>>, ApiResponse<List<RelEmpToField>>>(_typeData, _ext)!!
  }
}
