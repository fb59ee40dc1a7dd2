/*
 * Posts to the PLL SubType GetList path under the base URL and decodes the reply into an
 * ApiResponse of SubTypeItemBase items.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.SubTypeItemBase

import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.HttpClient
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

internal class _SubTypeApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper
) : SubTypeApi {
  override suspend fun getList(): ApiResponse<List<SubTypeItemBase>> {
    // Keeps the full nested generic type, so the converter can decode the list items as well as
    // the outer wrapper.
    val _typeInfo =
        typeInfo<ApiResponse<List<com.welvavex.kmp.cityworks.api.models.pll.SubTypeItemBase>>>()
    // A null result from the helper throws here rather than being returned.
    return _helper.suspendRequest<ApiResponse<List<com.welvavex.kmp.cityworks.api.models.pll.SubTypeItemBase>>>(_httpClient,
        {
          this.method = HttpMethod.parse("POST")
          url {
            // The path is appended directly, so the base URL must end in a slash.
            this.takeFrom("${_baseUrl}Services/PLL/SubType/GetList")
          }
        }, _typeInfo)!!
  }
}
