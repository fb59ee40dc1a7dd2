/*
 * Implements AuthorizationApi by sending each call as a POST to a fixed path under _baseUrl, with
 * the request object as the body. Each method first builds a lambda that configures the request.
 * It then passes that lambda and the expected response type to the shared KtorfitConverterHelper,
 * which runs the request on the shared HttpClient and converts the reply. The three constructor
 * values are the only state, and both methods read them.
 */
package com.welvavex.kmp.cityworks.api.services.general

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.authorization.LicensedFeatureCheckApiRequest
import com.welvavex.kmp.cityworks.api.models.authorization.LicensedServicesCheckApiRequest
import com.welvavex.kmp.cityworks.api.models.authorization.LicensedServicesCheckApiResponse
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

internal class _AuthorizationApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper,
) : AuthorizationApi {
  public override suspend fun licensedFeatureCheck(request: LicensedFeatureCheckApiRequest):
      ApiResponse<Boolean> {
    val _requestBuilder: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom("""${_baseUrl}Services/General/Authorization/LicensedFeatureCheck""")
      }
      val _bodyType = request
      if (_bodyType == null) {
        body = NullBody
        bodyType = typeInfo<LicensedFeatureCheckApiRequest>()
      } else if (_bodyType is OutgoingContent) {
        body = _bodyType
        bodyType = null
      } else {
        // Any other object keeps its declared type info, so the client's content conversion can
        // serialize it.
        body = _bodyType
        bodyType = typeInfo<LicensedFeatureCheckApiRequest>()
      }
    }
    
    // The !! turns a null result from the helper into a NullPointerException, so callers never
    // receive null.
    return _helper.suspendRequest(_httpClient, _requestBuilder, typeInfo<ApiResponse<Boolean>>())!!
  }

  /**
   * Uses the same request flow as licensedFeatureCheck, but the reply is decoded straight into
   * LicensedServicesCheckApiResponse instead of being wrapped in ApiResponse.
   */
  public override suspend fun licensedServicesCheck(request: LicensedServicesCheckApiRequest):
      LicensedServicesCheckApiResponse {
    val _requestBuilder: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom("""${_baseUrl}Services/General/Authorization/LicensedServicesCheck""")
      }
      val _bodyType = request
      if (_bodyType == null) {
        body = NullBody
        bodyType = typeInfo<LicensedServicesCheckApiRequest>()
      } else if (_bodyType is OutgoingContent) {
        body = _bodyType
        bodyType = null
      } else {
        body = _bodyType
        bodyType = typeInfo<LicensedServicesCheckApiRequest>()
      }
    }
    
    return _helper.suspendRequest(_httpClient, _requestBuilder,
        typeInfo<LicensedServicesCheckApiResponse>())!!
  }
}
