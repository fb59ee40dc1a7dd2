/*
 * Fetches the case status list with a single POST request that has no body. The URL and the
 * expected ApiResponse type go to Ktorfit's converter helper, which performs the call on the
 * shared HTTP client.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaseStatusItem

import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.HttpClient
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.TypeInfo

import kotlin.reflect.typeOf

/**
 * Generated implementation for [CaseStatusApi].
 */
@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "RedundantNullableReturnType", "USELESS_CAST")
class _CaseStatusApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper,
) : CaseStatusApi {
  /**
   * Takes no parameters, so the builder sets only the method and URL. The helper's nullable result
   * is asserted non-null, which turns a missing value into a NullPointerException.
   */
  override suspend fun getList(): ApiResponse<List<CaseStatusItem>> {
    val _path = _baseUrl + "Services/PLL/CaseStatus/GetList"
    // The KType is left out when it can't be built
    val _responseType = TypeInfo(
      ApiResponse::class,
      try {
        typeOf<ApiResponse<List<CaseStatusItem>>>()
      } catch (e: Throwable) {
        null
      },
    )
    return _helper.suspendRequest(_httpClient, {
      this.method = HttpMethod.parse("POST")
      this.url {
        takeFrom(_path)
      }
    },
    _responseType,
    )!!
  }
}
