/*
 * Calls two POST endpoints under Services/PLL/BusCaseMapLogic and returns their decoded replies.
 * Each method builds a request lambda, then hands it with the shared client and a type token to
 * the converter helper, which sends the request and converts the reply.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.BusCaseMapLogicAll
import com.welvavex.kmp.cityworks.api.models.pll.GetAllCaseMapLogic

import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

internal class _BusCaseMapLogicApiImpl internal constructor(
    private val _baseUrl: String,
    private val _httpClient: HttpClient,
    private val _helper: KtorfitConverterHelper,
) : BusCaseMapLogicApi {
  /**
   * Sends no body, and the lambda only runs when the helper builds the request.
   */
  public override suspend fun all(): ApiResponse<List<BusCaseMapLogicAll>> {
    val _requestBuilder: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        // Plain concatenation, so the base URL must end with a slash: a base ending in /api would
        // yield .../apiServices/PLL/...
        takeFrom("$_baseUrl" + "Services/PLL/BusCaseMapLogic/All")
      }
    }
    // The !! turns a null result from the helper into a NullPointerException.
    return _helper.suspendRequest<ApiResponse<List<BusCaseMapLogicAll>>>(_httpClient,
        _requestBuilder, typeInfo<ApiResponse<List<BusCaseMapLogicAll>>>())!!
  }

  public override suspend fun getAllCaseMapLogic(): ApiResponse<List<GetAllCaseMapLogic>> {
    val _requestBuilder: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom("$_baseUrl" + "Services/PLL/BusCaseMapLogic/GetAllCaseMapLogic")
      }
    }
    return _helper.suspendRequest<ApiResponse<List<GetAllCaseMapLogic>>>(_httpClient,
        _requestBuilder, typeInfo<ApiResponse<List<GetAllCaseMapLogic>>>())!!
  }
}
