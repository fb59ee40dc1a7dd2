/*
 * Fetches the list of case types by POSTing with no body to the PLL CaseType GetList endpoint,
 * then hands the request lambda and captured type to the converter helper for decoding.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaseTypeItemBase
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

public class _CaseTypeApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper,
) : CaseTypeApi {
  public override suspend fun getList(): ApiResponse<List<CaseTypeItemBase>> {
    val _extensions: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_baseUrl + "Services/PLL/CaseType/GetList")
      }
    }
    val _info = typeInfo<ApiResponse<List<CaseTypeItemBase>>>()
    // The !! turns a null from the helper into a NullPointerException instead of letting a null
    // reply through.
    return _helper.suspendRequest(_httpClient,_extensions,_info)!!
  }
}
