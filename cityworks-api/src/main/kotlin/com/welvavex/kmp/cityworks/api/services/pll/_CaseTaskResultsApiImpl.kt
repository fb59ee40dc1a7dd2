/*
 * Asks the PLL CaseTaskResults ByCaTaskIds endpoint for task results by POSTing the request object
 * as the body, and returns the reply decoded as a list of task result items. The request lambda
 * and the captured response type go together to the converter helper, which runs them on the
 * Ktorfit HttpClient.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaTaskResultsItem
import com.welvavex.kmp.cityworks.api.models.pll.casetaskresults.CaseTaskResultsByCaTaskIdsApiRequest
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

public class _CaseTaskResultsApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper,
) : CaseTaskResultsApi {
  public override suspend fun byCaTaskIds(request: CaseTaskResultsByCaTaskIdsApiRequest):
      ApiResponse<List<CaTaskResultsItem>> {
    val _extensions: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        // This is plain string joining, so the base URL needs a trailing slash or the path fuses
        // with its last segment.
        takeFrom(_baseUrl + "Services/PLL/CaseTaskResults/ByCaTaskIds")
      }
      setBody(request)
    }
    val _info = typeInfo<ApiResponse<List<CaTaskResultsItem>>>()
    return _helper.suspendRequest(_httpClient,_extensions,_info)!!
  }
}
