/*
 * Implements ServiceRequestTemplateApi by sending each of its three calls as a POST to a fixed
 * path under the base URL, with the request object as the body. The reply is decoded into an
 * ApiResponse by the Ktorfit converter helper. All methods share the same base URL, HTTP client
 * and helper, which come from the constructor or from the Ktorfit extension at the end.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.ProblemLeafBase
import com.welvavex.kmp.cityworks.api.models.ProblemQA
import com.welvavex.kmp.cityworks.api.models.servicerequesttemplate.ByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.servicerequesttemplate.QAApiRequest
import com.welvavex.kmp.cityworks.api.models.servicerequesttemplate.TemplatesApiRequest
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.TypeInfo
import kotlin.reflect.typeOf

public class _ServiceRequestTemplateApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper,
) : ServiceRequestTemplateApi {
  override suspend fun byIds(request: ByIdsApiRequest): ApiResponse<List<ProblemLeafBase>> =
      _helper.suspendRequest(_httpClient, {
          // The base URL is joined to the path by plain string concatenation, so it must end with
          // a slash: a base ending in "api/" gives "api/Services/AMS/...", while one ending in
          // "api" gives "apiServices/AMS/...".
          method = HttpMethod.parse(method = "POST")
          url {
              takeFrom(_baseUrl + "Services/AMS/ServiceRequestTemplate/ByIds")
          }
          setBody(request)
      }, typeInfo = TypeInfo(ApiResponse::class,
      typeOf<ApiResponse<List<ProblemLeafBase>>>(),
      ))!!

  /**
   * Unlike byIds and templates, the list inside the response is declared nullable, so callers must
   * handle a null list.
   */
  override suspend fun qa(request: QAApiRequest): ApiResponse<List<ProblemQA>?> =
      _helper.suspendRequest(_httpClient, {
          method = HttpMethod.parse(method = "POST")
          url {
              takeFrom(_baseUrl + "Services/AMS/ServiceRequestTemplate/QA")
          }
          setBody(request)
      }, typeInfo = TypeInfo(ApiResponse::class,
      typeOf<ApiResponse<List<ProblemQA>?>>(),
      ))!!

  override suspend fun templates(request: TemplatesApiRequest): ApiResponse<List<ProblemLeafBase>> =
      _helper.suspendRequest(_httpClient, {
          method = HttpMethod.parse(method = "POST")
          url {
              takeFrom(_baseUrl + "Services/AMS/ServiceRequestTemplate/Templates")
          }
          setBody(request)
      }, typeInfo = TypeInfo(ApiResponse::class,
      typeOf<ApiResponse<List<ProblemLeafBase>>>(),
      ))!!
}

/**
 * Uses this Ktorfit instance's base URL and client, plus a new converter helper bound to it.
 */
public fun Ktorfit.createServiceRequestTemplateApi(): ServiceRequestTemplateApi =
    _ServiceRequestTemplateApiImpl(baseUrl, httpClient, KtorfitConverterHelper(this))
