/*
 * Posts a label-tree request to Services/PLL/BusinessCaseLabel/LabelTree and returns the decoded
 * label items, using the same builder-then-helper flow as _BusCaseMapLogicApiImpl.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.BusinessCaseLabelItemBase
import com.welvavex.kmp.cityworks.api.models.pll.BusinessCaseLabelTreeApiRequest

import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

internal class _BusinessCaseLabelApiImpl internal constructor(
    private val _baseUrl: String,
    private val _httpClient: HttpClient,
    private val _helper: KtorfitConverterHelper,
) : BusinessCaseLabelApi {
  public override suspend
      fun labelTree(request: BusinessCaseLabelTreeApiRequest):
      ApiResponse<List<BusinessCaseLabelItemBase>> {
    // Unlike the BusCaseMapLogic calls, this lambda also sets the request object as the body, and
    // the client's configuration decides how it is encoded.
    val _requestBuilder: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        // The base URL must end with a slash, since the path is joined by plain concatenation.
        takeFrom("$_baseUrl" + "Services/PLL/BusinessCaseLabel/LabelTree")
      }
      setBody(request)
    }
    // A null result from the helper throws through the !!.
    return _helper.suspendRequest<ApiResponse<List<BusinessCaseLabelItemBase>>>(_httpClient,
        _requestBuilder, typeInfo<ApiResponse<List<BusinessCaseLabelItemBase>>>())!!
  }
}
