/*
 * Sends case task comment requests over HTTP. Each method builds a request-builder lambda that
 * sets POST, the endpoint URL and the request body. It then hands that lambda and the expected
 * response type to the converter helper, which runs it on the shared client. The methods share
 * only the constructor's values, so they can be called in any order.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaTaskCommentsItemBase
import com.welvavex.kmp.cityworks.api.models.pll.casetaskcomments.CaseTaskCommentsAddApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casetaskcomments.CaseTaskCommentsByCaTaskIdsApiRequest
import de.jensklingenberg.ktorfit.internal.InternalKtorfitApi
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

@InternalKtorfitApi
public class _CaseTaskCommentsApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper,
) : CaseTaskCommentsApi {
  public override suspend fun add(request: CaseTaskCommentsAddApiRequest): ApiResponse<CaTaskCommentsItemBase> {
    val _function: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
       // Plain concatenation adds no slash, so _baseUrl must end with "/": a base ending ".../x/"
       // gives ".../x/Services/PLL/CaseTaskComments/Add".
       takeFrom(_baseUrl + "Services/PLL/CaseTaskComments/Add")
      }
      setBody(request)
    }
    // typeInfo keeps the generic argument so the response converts to
    // ApiResponse<CaTaskCommentsItemBase>; a null result from the helper makes !! throw
    // NullPointerException.
    return _helper.suspendRequest(_httpClient, _function, typeInfo<ApiResponse<CaTaskCommentsItemBase>>())!!
  }

  public override suspend fun byCaTaskIds(request: CaseTaskCommentsByCaTaskIdsApiRequest): ApiResponse<List<CaTaskCommentsItemBase>> {
    val _function: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
       takeFrom(_baseUrl + "Services/PLL/CaseTaskComments/ByCaTaskIds")
      }
      setBody(request)
    }
    // Same flow as add, but typeInfo carries List so the response converts to a list of items.
    return _helper.suspendRequest(_httpClient, _function, typeInfo<ApiResponse<List<CaTaskCommentsItemBase>>>())!!
  }
}
