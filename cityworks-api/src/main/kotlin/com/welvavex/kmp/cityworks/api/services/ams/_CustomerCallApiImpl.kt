/*
 * Implements CustomerCallApi as POST calls to fixed paths under a base URL. Each method hands
 * KtorfitConverterHelper a request-builder lambda and the expected response type. The helper sends
 * the built request through the shared HttpClient and converts the reply into that ApiResponse
 * type.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.servicerequest.ByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.servicerequest.ServiceRequestCallerInfo

import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom

internal class _CustomerCallApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper
) : CustomerCallApi {
  override suspend fun fetchCallerInfos(request: ByIdsApiRequest): ApiResponse<List<ServiceRequestCallerInfo>>? = _helper.suspendRequest<ApiResponse<List<ServiceRequestCallerInfo>>>(_httpClient, {
    method = HttpMethod.parse("POST")
    url {
      // The path is joined by plain string concatenation, so _baseUrl must end with a slash; a
      // base of "x/" yields "x/Services/AMS/CustomerCall/ByRequestIds".
      takeFrom(_baseUrl + "Services/AMS/CustomerCall/ByRequestIds")
    }
    val body: Any? = request
    if (body == null) {
      setBody(io.ktor.http.content.NullBody)
      bodyType = io.ktor.util.reflect.typeInfo<ByIdsApiRequest>()
    } else {
      // Content that is already OutgoingContent is sent as is, with no bodyType. Any other object
      // carries its type info so the client's serializer can encode it.
      if (body is io.ktor.http.content.OutgoingContent) {
        setBody(body)
        bodyType = null
      } else {
        setBody(body)
        bodyType = io.ktor.util.reflect.typeInfo<ByIdsApiRequest>()
      }
    }
  }, io.ktor.util.reflect.typeInfo<ApiResponse<List<ServiceRequestCallerInfo>>>())

  /**
   * Builds its body the same way as fetchCallerInfos, but posts one caller info to the Update
   * path.
   */
  override suspend fun updateCallerInfo(callerInfoRequest: ServiceRequestCallerInfo): ApiResponse<ServiceRequestCallerInfo>? = _helper.suspendRequest<ApiResponse<ServiceRequestCallerInfo>>(_httpClient, {
    method = HttpMethod.parse("POST")
    url {
      takeFrom(_baseUrl + "Services/AMS/CustomerCall/Update")
    }
    val body: Any? = callerInfoRequest
    if (body == null) {
      setBody(io.ktor.http.content.NullBody)
      bodyType = io.ktor.util.reflect.typeInfo<ServiceRequestCallerInfo>()
    } else {
      if (body is io.ktor.http.content.OutgoingContent) {
        setBody(body)
        bodyType = null
      } else {
        setBody(body)
        bodyType = io.ktor.util.reflect.typeInfo<ServiceRequestCallerInfo>()
      }
    }
  }, io.ktor.util.reflect.typeInfo<ApiResponse<ServiceRequestCallerInfo>>())
}
