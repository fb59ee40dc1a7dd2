/*
 * Sends case related document requests to a server over a Ktor HttpClient, one method per
 * endpoint. Each method passes a request builder and a target type to the Ktorfit converter
 * helper, which runs the call and converts the response to that type. All five calls are POST
 * requests. Each URL is the base URL with a fixed path appended, and each body is the caller's
 * argument.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.BaseApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.ViewDataUploadFilesResult
import com.welvavex.kmp.cityworks.api.models.pll.casereldocs.CaseRelDocsByCaObjectIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casereldocs.CaseRelDocsDeleteApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casereldocs.CaseRelDocsDownloadCaRelDocsApiRequest
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpStatement
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * The base URL is joined by plain string concatenation, so it needs a trailing slash: "api/" gives
 * "api/Services/PLL/CaseRelDocs/Add", while "api" gives "apiServices/PLL/CaseRelDocs/Add".
 */
internal class _CaseRelDocsApiImpl(private val _baseUrl: String, private val _httpClient:
        HttpClient, private val _helper: KtorfitConverterHelper) : CaseRelDocsApi {
  /**
   * Sends the multipart form unchanged. The !! turns a null result from the helper into a
   * NullPointerException instead of returning null.
   */
  public override suspend fun add(content: MultiPartFormDataContent):
      ApiResponse<List<ViewDataUploadFilesResult>> = _helper.suspendRequest(
      httpClient = _httpClient,
      requestBuilder = {
          this.method = io.ktor.http.HttpMethod.parse("POST")
          this.url { takeFrom(_baseUrl + "Services/PLL/CaseRelDocs/Add") }
          this.setBody(content)
      },
      typeInfo = typeInfo<ApiResponse<List<ViewDataUploadFilesResult>>>(),
  )!!

  /**
   * Uses the same upload shape and result type as add; only the endpoint path differs.
   */
  public override suspend fun addTaskRelDoc(request: MultiPartFormDataContent):
      ApiResponse<List<ViewDataUploadFilesResult>> = _helper.suspendRequest(
      httpClient = _httpClient,
      requestBuilder = {
          this.method = io.ktor.http.HttpMethod.parse("POST")
          this.url { takeFrom(_baseUrl + "Services/PLL/CaseRelDocs/AddTaskRelDoc") }
          this.setBody(request)
      },
      typeInfo = typeInfo<ApiResponse<List<ViewDataUploadFilesResult>>>(),
  )!!

  /**
   * Passes the request model object as the body, so the client must be able to serialize it.
   */
  public override suspend
      fun byCaObjectIds(request: CaseRelDocsByCaObjectIdsApiRequest):
      ApiResponse<List<ViewDataUploadFilesResult>> = _helper.suspendRequest(
      httpClient = _httpClient,
      requestBuilder = {
          this.method = io.ktor.http.HttpMethod.parse("POST")
          this.url { takeFrom(_baseUrl + "Services/PLL/CaseRelDocs/ByCaObjectIds") }
          this.setBody(request)
      },
      typeInfo = typeInfo<ApiResponse<List<ViewDataUploadFilesResult>>>(),
  )!!

  /**
   * Decodes the reply as BaseApiResponse rather than an ApiResponse holding a list.
   */
  public override suspend fun delete(request: CaseRelDocsDeleteApiRequest): BaseApiResponse =
      _helper.suspendRequest(
      httpClient = _httpClient,
      requestBuilder = {
          this.method = io.ktor.http.HttpMethod.parse("POST")
          this.url { takeFrom(_baseUrl + "Services/PLL/CaseRelDocs/Delete") }
          this.setBody(request)
      },
      typeInfo = typeInfo<BaseApiResponse>(),
  )!!

  /**
   * Asks for an HttpStatement instead of a decoded model, so the caller gets a statement from
   * which to read the download itself.
   */
  public override suspend
      fun downloadCaRelDocs(request: CaseRelDocsDownloadCaRelDocsApiRequest): HttpStatement =
      _helper.suspendRequest(
      httpClient = _httpClient,
      requestBuilder = {
          this.method = io.ktor.http.HttpMethod.parse("POST")
          this.url { takeFrom(_baseUrl + "Services/PLL/CaseRelDocs/DownloadCaRelDocs") }
          this.setBody(request)
      },
      typeInfo = typeInfo<HttpStatement>(),
  )!!
}
