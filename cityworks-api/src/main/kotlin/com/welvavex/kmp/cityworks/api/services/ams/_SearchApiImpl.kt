/*
 * Sends an Execute body by POST to Services/AMS/Search/Execute under the base URL, and leaves
 * sending the request and decoding the reply to the Ktorfit converter helper.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.Execute
import com.welvavex.kmp.cityworks.api.models.relates.RelEmpToField
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

public class _SearchApiImpl(
   private val _baseUrl: String,
   private val _httpClient: HttpClient,
   private val _helper: KtorfitConverterHelper,
) : SearchApi {
  override suspend fun execute(requestApi: Execute): ApiResponse<List<RelEmpToField>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        // The URL is built by plain concatenation, so the base URL needs a trailing slash.
        takeFrom(_baseUrl + "Services/AMS/Search/Execute")
      }
      setBody(requestApi)
    }
    // The !! turns a null result from the helper into a NullPointerException.
    return _helper.suspendRequest(_httpClient, _ext, typeInfo<ApiResponse<List<RelEmpToField>>>())!!
  }
}
