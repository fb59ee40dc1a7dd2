/*
 * Fetches every contractor from the AMS Contractor service. The method builds a POST with no body
 * to the base URL plus a fixed path. It lets the Ktorfit converter helper run the call and decode
 * the reply as an ApiResponse that wraps a list of ContractorBase.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.contractor.ContractorBase
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * Implementation of [ContractorApi].
 */
public class _ContractorApiImpl(
  private val _ktorfit: Ktorfit,
) : ContractorApi {
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  override suspend fun fetchAllContractor(): ApiResponse<List<ContractorBase>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse(method = "POST")
      this.url { takeFrom(urlString = _ktorfit.baseUrl + "Services/AMS/Contractor/All") }
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<ContractorBase>>>())
    // Unlike the comment calls, no request type argument is given, and !! throws if the helper
    // yields null.
    return _helper.suspendRequest<ApiResponse<List<ContractorBase>>>(_typeData, _ext)!!
  }
}
