/*
 * Implements two AMS Relates calls: a POST that sends a table-name request and a GET with no body.
 * Each call hands a request-building lambda and a result type to the Ktorfit converter helper,
 * which runs the request and decodes the reply.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import io.ktor.client.HttpClient
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

// Generated KtorFit implementation of [com.welvavex.kmp.cityworks.api.services.ams.RelatesApi].
public class _RelatesApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
) : RelatesApi {
  override suspend fun byTableName(requestApi: com.welvavex.kmp.cityworks.api.models.relates.ByTableName):
      com.welvavex.kmp.cityworks.api.ApiResponse<List<com.welvavex.kmp.cityworks.api.models.relates.RelEmpToField>> {
    // The trailing !! throws NullPointerException if the helper yields null, which keeps the
    // declared non-null return type.
    return _helper.suspendRequest(_httpClient, {
      this.method = HttpMethod.parse("POST")
      url {
        takeFrom(_baseUrl + "Services/AMS/Relates/ByTableName")
      }
      setBody(requestApi)
    }, typeInfo<com.welvavex.kmp.cityworks.api.ApiResponse<List<com.welvavex.kmp.cityworks.api.models.relates.RelEmpToField>>>())!!
  }

  override suspend fun equipmentCostOperator():
      com.welvavex.kmp.cityworks.api.ApiResponse<List<com.welvavex.kmp.cityworks.api.models.relates.EquipmentCostOperator>> {
    // There is no setBody here, so this GET carries only the URL, which is joined to _baseUrl the
    // same way as in the POST.
    return _helper.suspendRequest(_httpClient, {
      this.method = HttpMethod.parse("GET")
      url {
        takeFrom(_baseUrl + "Services/AMS/Relates/EquipmentCostOperator")
      }
    }, typeInfo<com.welvavex.kmp.cityworks.api.ApiResponse<List<com.welvavex.kmp.cityworks.api.models.relates.EquipmentCostOperator>>>())!!
  }
}
