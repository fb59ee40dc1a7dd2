/*
 * Sends each case-correction call as a POST to a fixed path under the configured base URL and
 * returns the reply as a typed ApiResponse. Each method builds a lambda that configures the
 * request, then passes it to the Ktorfit converter helper with the HttpClient and a runtime type
 * descriptor. The helper runs the request and converts the body. The class keeps no state beyond
 * its three constructor values.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaCorrCommentsItem
import com.welvavex.kmp.cityworks.api.models.pll.CaCorrectionsItemBase
import com.welvavex.kmp.cityworks.api.models.pll.casecorrections.CaseCorrectionsAddCaCorrCommentApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casecorrections.CaseCorrectionsByCaTaskIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casecorrections.CaseCorrectionsGetCaCorrCommentsApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casecorrections.CaseCorrectionsUpdateApiRequest

import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * The base URL and each path are joined by plain string concatenation, so the base must end with a
 * slash. For example, a base of "X/" gives "X/Services/PLL/CaseCorrections/AddCaCorrComment".
 */
class _CaseCorrectionsApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper,
) : CaseCorrectionsApi {
  override suspend fun addCaCorrComment(request: CaseCorrectionsAddCaCorrCommentApiRequest): ApiResponse<CaCorrCommentsItem> {
    // The lambda only configures the builder and runs when the helper builds the request, so the
    // captured request object is read at that point.
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      this.url {
        takeFrom(_baseUrl + "Services/PLL/CaseCorrections/AddCaCorrComment")
      }
      setBody(request)
    }
    // The helper's result is nullable, and the !! turns a null result into a NullPointerException
    // instead of passing null to callers.
    return _helper.suspendRequest<ApiResponse<CaCorrCommentsItem>>(_httpClient, _ext,
        typeInfo<ApiResponse<CaCorrCommentsItem>>())!!
  }

  override suspend fun byCaTaskIds(request: CaseCorrectionsByCaTaskIdsApiRequest): ApiResponse<List<CaCorrectionsItemBase>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      this.url {
        takeFrom(_baseUrl + "Services/PLL/CaseCorrections/ByCaTaskIds")
      }
      setBody(request)
    }
    // typeInfo keeps the full generic type, a List of CaCorrectionsItemBase inside ApiResponse, so
    // the converter can decode the list elements instead of an erased List.
    return _helper.suspendRequest<ApiResponse<List<CaCorrectionsItemBase>>>(_httpClient, _ext,
        typeInfo<ApiResponse<List<CaCorrectionsItemBase>>>())!!
  }

  override suspend fun getCaCorrComments(request: CaseCorrectionsGetCaCorrCommentsApiRequest): ApiResponse<List<CaCorrCommentsItem>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      this.url {
        takeFrom(_baseUrl + "Services/PLL/CaseCorrections/GetCaCorrComments")
      }
      setBody(request)
    }
    return _helper.suspendRequest<ApiResponse<List<CaCorrCommentsItem>>>(_httpClient, _ext,
        typeInfo<ApiResponse<List<CaCorrCommentsItem>>>())!!
  }

  /**
   * Update is also a POST whose body is the whole request object.
   */
  override suspend fun update(request: CaseCorrectionsUpdateApiRequest): ApiResponse<CaCorrectionsItemBase> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      this.url {
        takeFrom(_baseUrl + "Services/PLL/CaseCorrections/Update")
      }
      setBody(request)
    }
    return _helper.suspendRequest<ApiResponse<CaCorrectionsItemBase>>(_httpClient, _ext,
        typeInfo<ApiResponse<CaCorrectionsItemBase>>())!!
  }
}
