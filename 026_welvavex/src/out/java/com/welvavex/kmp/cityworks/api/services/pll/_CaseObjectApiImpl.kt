/*
 * Implements CaseObjectApi by sending each call as a POST to a fixed path under the Ktorfit base
 * URL and decoding the reply into an ApiResponse of the method's return type. Each public method
 * wraps its private configure function in a lambda. The helper applies that lambda to a request
 * builder, runs the request and converts the response using TypeData built from the return type.
 * The Ktorfit instance and the helper made from it are the only shared state, and no call order is
 * required.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.GISPoint
import com.welvavex.kmp.cityworks.api.models.pll.CaObjectItemBase
import com.welvavex.kmp.cityworks.api.models.pll.caseobject.CaseObjectByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.caseobject.CaseObjectMoveApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.caseobject.CaseObjectUpdateApiRequest

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.InternalKtorfitApi
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.typeInfo

@OptIn(InternalKtorfitApi::class)
internal class _CaseObjectApiImpl(
      private val _ktorfit: Ktorfit,
) : CaseObjectApi {
      /**
       * Built once from the same Ktorfit instance whose baseUrl the configure functions read, so
       * every call shares one helper and its converters.
       */
      private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

      /**
       * Posts the id request and expects a list of case object items back inside the ApiResponse.
       */
      override suspend fun byIds(request: CaseObjectByIdsApiRequest): ApiResponse<List<CaObjectItemBase>> {
        val _builder: (HttpRequestBuilder) -> Unit = {
            configureByIdsRequest(request, it)
        }
        // The !! means a null result from the helper surfaces as a NullPointerException, so
        // callers get either a non-null ApiResponse or an exception.
        return _helper.suspendRequest<ApiResponse<List<CaObjectItemBase>>>(
                          typeData = TypeData.createTypeData(
                            typeInfo = typeInfo<ApiResponse<List<CaObjectItemBase>>>()
                           ),
                          requestBuilder = _builder
                      )!!
      }

      private fun configureByIdsRequest(request: CaseObjectByIdsApiRequest, builder: HttpRequestBuilder) {
        builder.method = HttpMethod.parse("POST")
        builder.url {
          // Plain string concatenation: a base URL ending in ".../api/" gives
          // ".../api/Services/PLL/CaseObject/ByIds", while one without the trailing slash runs the
          // segments together.
          takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseObject/ByIds")
        }
        val body: Any? = request
        if (body == null) {
          builder.body = NullBody
          builder.bodyType = typeInfo<CaseObjectByIdsApiRequest>()
        } else if (body is OutgoingContent) {
          builder.body = body
          builder.bodyType = null
        } else {
          // For an ordinary request object, bodyType tells the content converter which type to
          // serialize.
          builder.body = body
          builder.bodyType = typeInfo<CaseObjectByIdsApiRequest>()
        }
      }

      /**
       * Same flow as byIds, but it posts to the Move path and decodes a single GISPoint.
       */
      override suspend fun move(request: CaseObjectMoveApiRequest): ApiResponse<GISPoint> {
        val _builder: (HttpRequestBuilder) -> Unit = {
            configureMoveRequest(request, it)
        }
        return _helper.suspendRequest<ApiResponse<GISPoint>>(
                          typeData = TypeData.createTypeData(
                            typeInfo = typeInfo<ApiResponse<GISPoint>>()
                           ),
                          requestBuilder = _builder
                      )!!
      }

      private fun configureMoveRequest(request: CaseObjectMoveApiRequest, builder: HttpRequestBuilder) {
        builder.method = HttpMethod.parse("POST")
        builder.url {
          takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseObject/Move")
        }
        // Body handling matches configureByIdsRequest, with only the declared body type changed.
        val body: Any? = request
        if (body == null) {
          builder.body = NullBody
          builder.bodyType = typeInfo<CaseObjectMoveApiRequest>()
        } else if (body is OutgoingContent) {
          builder.body = body
          builder.bodyType = null
        } else {
          builder.body = body
          builder.bodyType = typeInfo<CaseObjectMoveApiRequest>()
        }
      }

      /**
       * Posts to the Update path and decodes the single updated item.
       */
      override suspend fun update(request: CaseObjectUpdateApiRequest): ApiResponse<CaObjectItemBase> {
        val _builder: (HttpRequestBuilder) -> Unit = {
            configureUpdateRequest(request, it)
        }
        return _helper.suspendRequest<ApiResponse<CaObjectItemBase>>(
                          typeData = TypeData.createTypeData(
                            typeInfo = typeInfo<ApiResponse<CaObjectItemBase>>()
                           ),
                          requestBuilder = _builder
                      )!!
      }

      private fun configureUpdateRequest(request: CaseObjectUpdateApiRequest, builder: HttpRequestBuilder) {
        builder.method = HttpMethod.parse("POST")
        builder.url {
          takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseObject/Update")
        }
        // Same three-way body selection as the other configure functions, typed as
        // CaseObjectUpdateApiRequest.
        val body: Any? = request
        if (body == null) {
          builder.body = NullBody
          builder.bodyType = typeInfo<CaseObjectUpdateApiRequest>()
        } else if (body is OutgoingContent) {
          builder.body = body
          builder.bodyType = null
        } else {
          builder.body = body
          builder.bodyType = typeInfo<CaseObjectUpdateApiRequest>()
        }
      }
}
