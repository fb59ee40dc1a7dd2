/*
 * Implements CaseAddressApi with Ktorfit. Each call builds a request-setup lambda that sets POST,
 * joins the base URL with a fixed service path and attaches the request as the body. It then
 * passes that lambda, together with the expected response type, to a converter helper that runs
 * the suspend request. Both methods share only the Ktorfit instance and the helper.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaAddressItemBase
import com.welvavex.kmp.cityworks.api.models.pll.caseaddress.CaseAddressAddApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.caseaddress.CaseAddressByCaObjectIdsApiRequest

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.TypeInfo
import io.ktor.util.reflect.typeInfo

import kotlin.reflect.typeOf

public class _CaseAddressApiImpl(
  private val _ktorfit: Ktorfit,
) : CaseAddressApi {
  /**
   * Built once from the same Ktorfit instance, so both methods send and convert through one
   * configuration.
   */
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  public override suspend fun `add`(request: CaseAddressAddApiRequest): ApiResponse<CaAddressItemBase> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("POST")
      url {
        // Plain string concatenation inserts no separator, so the base URL must end with "/" for
        // the path to join correctly.
        takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseAddress/Add")
      }
      val body: Any? = request
      if (body == null) {
        setBody(body, TypeInfo(CaseAddressAddApiRequest::class,
            typeOf<CaseAddressAddApiRequest>()))
      } else if (body is OutgoingContent) {
        setBody(body)
      } else {
        setBody(body, TypeInfo(CaseAddressAddApiRequest::class,
            typeOf<CaseAddressAddApiRequest>()))
      }
    }

    // The TypeData keeps the full generic type, so the nested CaAddressItemBase can be
    // deserialized.
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<CaAddressItemBase>>())
    // The !! throws a NullPointerException if the helper returns null.
    return _helper.suspendRequest<ApiResponse<CaAddressItemBase>>(_typeData, _ext)!!
  }

  public override suspend fun byCaObjectIds(request: CaseAddressByCaObjectIdsApiRequest):
      ApiResponse<List<CaAddressItemBase>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseAddress/ByCaObjectIds")
      }
      val body: Any? = request
      if (body == null) {
        setBody(body, TypeInfo(CaseAddressByCaObjectIdsApiRequest::class,
            typeOf<CaseAddressByCaObjectIdsApiRequest>()))
      } else if (body is OutgoingContent) {
        setBody(body)
      } else {
        setBody(body, TypeInfo(CaseAddressByCaObjectIdsApiRequest::class,
            typeOf<CaseAddressByCaObjectIdsApiRequest>()))
      }
    }

    val _typeData =
        TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<CaAddressItemBase>>>())
    // Same flow as add, with the response type being a list.
    return _helper.suspendRequest<ApiResponse<List<CaAddressItemBase>>>(_typeData, _ext)!!
  }
}
