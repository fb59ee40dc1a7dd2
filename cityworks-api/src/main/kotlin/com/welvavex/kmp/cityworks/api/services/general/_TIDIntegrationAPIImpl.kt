/*
 * Turns each TIDIntegrationAPI call into a POST request. A builder lambda sets the method, the URL
 * under the base URL and the body, and the helper sends it with the HTTP client and decodes the
 * reply into the declared ApiResponse type. Both methods share the three constructor values and
 * keep no other state.
 */
package com.welvavex.kmp.cityworks.api.services.general

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.GisIntegrationAssignment
import com.welvavex.kmp.cityworks.api.models.authentication.GISIntegrationRequest
import com.welvavex.kmp.cityworks.api.models.authentication.TIDIntegrationNameApiRequest
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

class _TIDIntegrationAPIImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper
) : TIDIntegrationAPI {
  public override suspend fun tidIntegrationName(request: TIDIntegrationNameApiRequest):
      ApiResponse<String> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")

      this.url {
        // The path is joined by plain string concatenation, so _baseUrl needs its trailing slash.
        takeFrom(_baseUrl + "Services/GIS/oauth2/tidintegrationname")
      }

      setBody(request)
    }
    // Captures the full generic type so the helper can decode the body as ApiResponse<String>.
    val typeInfo = typeInfo<ApiResponse<String>>()

    // The !! turns a null result from the helper into a NullPointerException.
    return _helper.suspendRequest<ApiResponse<String>>(_httpClient, _ext, typeInfo)!!
  }

  public override suspend fun fetchGisIntegrations(request: GISIntegrationRequest,
      authorizationHeader: String): ApiResponse<List<GisIntegrationAssignment>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")

      this.url {
        takeFrom(_baseUrl + "Services/GIS/GisIntegration/Assignments")
      }

      setBody(request)
      this.headers {
        // The caller passes the whole Authorization value, and it is added unchanged.
        append("Authorization", authorizationHeader)

        append("Content-Type", "application/json")
      }
    }
    val typeInfo = typeInfo<ApiResponse<List<GisIntegrationAssignment>>>()

    return _helper.suspendRequest<ApiResponse<List<GisIntegrationAssignment>>>(_httpClient, _ext, typeInfo)!!
  }
}
