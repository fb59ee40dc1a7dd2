/*
 * Implements CaseAddressApi by turning each call into a POST to a fixed path under the base URL,
 * with the request object as the body. Each method builds a lambda that configures the request and
 * a runtime type descriptor, then passes both with the shared client to the converter helper,
 * which performs the call and returns the reply as that type.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaAddressItemBase
import com.welvavex.kmp.cityworks.api.models.pll.caseaddress.CaseAddressAddApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.caseaddress.CaseAddressByCaObjectIdsApiRequest
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

public class _CaseAddressApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper,
) : CaseAddressApi {
  override suspend fun add(request: CaseAddressAddApiRequest): ApiResponse<CaAddressItemBase> {
    val _extInfo: HttpRequestBuilder.() -> Unit = ext@{
      method = HttpMethod.parse(method="POST")
      url {
        // Plain concatenation with no separator, so _baseUrl must end in a slash: a base of "x/"
        // gives "x/Services/PLL/CaseAddress/Add".
        takeFrom(_baseUrl + "Services/PLL/CaseAddress/Add")
      }
      setBody(request)
    }
    // Keeps the full generic type, including the item type, so the reply can be read as this exact
    // response type.
    val _typeInfo = typeInfo<ApiResponse<CaAddressItemBase>>()
    // A null result from the helper throws a NullPointerException here instead of reaching
    // callers.
    return _helper.suspendRequest<ApiResponse<CaAddressItemBase>>(_httpClient, _extInfo, _typeInfo)!!
  }

  override suspend fun byCaObjectIds(request: CaseAddressByCaObjectIdsApiRequest):
      ApiResponse<List<CaAddressItemBase>> {
    val _extInfo: HttpRequestBuilder.() -> Unit = ext@{
      method = HttpMethod.parse(method="POST")
      url {
        takeFrom(_baseUrl + "Services/PLL/CaseAddress/ByCaObjectIds")
      }
      setBody(request)
    }
    val _typeInfo = typeInfo<ApiResponse<List<CaAddressItemBase>>>()
    // Same as add, except the reply is read as a list of items.
    return _helper.suspendRequest<ApiResponse<List<CaAddressItemBase>>>(_httpClient, _extInfo, _typeInfo)!!
  }
}

/**
 * Reuses the Ktorfit instance's base URL and client, and creates a new helper for each service
 * built.
 */
public fun Ktorfit.createCaseAddressApi(): CaseAddressApi = _CaseAddressApiImpl(baseUrl, httpClient,
    KtorfitConverterHelper(this))
