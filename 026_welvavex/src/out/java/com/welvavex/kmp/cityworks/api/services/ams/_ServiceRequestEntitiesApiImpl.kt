/*
 * Sends a ByIdsApiRequest as a POST body to an AMS endpoint under the Ktorfit base URL, then
 * decodes the reply as ApiResponse<List<ServiceRequestEntity>>. One converter helper is built from
 * the Ktorfit instance and reused for every call.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.servicerequest.ByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.servicerequest.entities.ServiceRequestEntity

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.typeInfo

/**
 * Implementation of [ServiceRequestEntitiesApi]
 */
class _ServiceRequestEntitiesApiImpl(
  private val _ktorfit: Ktorfit,
) : ServiceRequestEntitiesApi {
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  /**
   * The trailing !! throws a NullPointerException if the helper returns null instead of a decoded
   * response.
   */
  override suspend fun getEntities(request: ByIdsApiRequest): ApiResponse<List<ServiceRequestEntity>> =
      _helper.suspendRequest(

        TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<ServiceRequestEntity>>>()),
        fun HttpRequestBuilder.(): Unit {
          method = HttpMethod.parse(method = "POST")
          url {
            // Plain concatenation adds no slash, so baseUrl must end with "/" for the path to join
            // correctly.
            takeFrom(urlString = _ktorfit.baseUrl + "Services/AMS/workOrderEntity/byRequestIds")
          }

          // special @Body case
          val body0 = request
          if (body0 == null) {
            this.body = NullBody
            this.bodyType = typeInfo<ByIdsApiRequest>()
          } else if (body0 is OutgoingContent) {
            this.body = body0
            this.bodyType = null
          } else {
            // Setting bodyType lets the client's content converter serialize the request as
            // ByIdsApiRequest.
            this.body = body0
            this.bodyType = typeInfo<ByIdsApiRequest>()
          }
        }
        ,
      )!!
}
