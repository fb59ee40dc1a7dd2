/*
 * Sends the add, lookup-by-ids and update calls for case violations to the PLL CaseViolations
 * service through a Ktorfit instance. Each method builds a request lambda that sets POST, joins
 * the Ktorfit base URL with a fixed path and attaches the request object as the body. It then
 * passes that lambda and the expected response type to one shared converter helper, which runs the
 * suspending call and returns the converted ApiResponse.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaViolationsItem
import com.welvavex.kmp.cityworks.api.models.pll.caseviolations.CaseViolationsAddApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.caseviolations.CaseViolationsByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.caseviolations.CaseViolationsUpdateApiRequest
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * Implementation for [CaseViolationsApi].
 */
@kotlin.PublishedApi
internal class _CaseViolationsApiImpl(private val _ktorfit: Ktorfit) : CaseViolationsApi {
  /**
   * Created once from the same Ktorfit instance and reused by all three calls.
   */
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  override suspend fun add(request: CaseViolationsAddApiRequest): ApiResponse<CaViolationsItem> {
    val _ext: HttpRequestBuilder.() -> kotlin.Unit = {
      method = HttpMethod.parse("POST")
      url { takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseViolations/Add") }
      setBody(request)
    }
    // typeInfo is reified, so the full generic type, including the CaViolationsItem argument,
    // reaches the converter.
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<CaViolationsItem>>())
    // The !! throws a NullPointerException if the helper returns null instead of a converted
    // response.
    return _helper.suspendRequest<ApiResponse<CaViolationsItem>>(_typeData, _ext)!!
  }

  override suspend fun byIds(request: CaseViolationsByIdsApiRequest): ApiResponse<List<CaViolationsItem>> {
    val _ext: HttpRequestBuilder.() -> kotlin.Unit = {
      method = HttpMethod.parse("POST")
      url { takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseViolations/ByIds") }
      setBody(request)
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<CaViolationsItem>>>())
    return _helper.suspendRequest<ApiResponse<List<CaViolationsItem>>>(_typeData, _ext)!!
  }

  override suspend fun update(request: CaseViolationsUpdateApiRequest): ApiResponse<CaViolationsItem> {
    val _ext: HttpRequestBuilder.() -> kotlin.Unit = {
      method = HttpMethod.parse("POST")
      url { takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseViolations/Update") }
      setBody(request)
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<CaViolationsItem>>())
    return _helper.suspendRequest<ApiResponse<CaViolationsItem>>(_typeData, _ext)!!
  }
}
