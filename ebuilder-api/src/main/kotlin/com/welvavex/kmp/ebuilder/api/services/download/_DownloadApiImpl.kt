/*
 * Builds the one DownloadApi request, a GET with a fixed version header, and returns it as an
 * HttpStatement instead of a decoded model, so the caller decides when to execute it and how to
 * read the response. The URL is joined onto the base URL as plain text, so that base must end with
 * a slash. createDownloadApi wires this class from a Ktorfit instance.
 */
package com.welvavex.kmp.ebuilder.api.services.download

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

public class _DownloadApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper,
) : DownloadApi {
  override suspend fun download(
    userId: String,
    projectId: String,
    objetId: String,
  ): HttpStatement {
    // Each id is path-encoded before joining, so a userId of "a b" becomes "a%20b".
    val _ext: (HttpRequestBuilder) -> Unit = { builder ->
      builder.method = HttpMethod.parse("GET")
      builder.url { _ ->
        takeFrom(
          _baseUrl + "users/" +
              userId.encodeURLPath() + "/projects/" +
              projectId.encodeURLPath() + "/file/" +
              objetId.encodeURLPath() + "/download"
        )
      }
      builder.headers {
        append("ebRESTAPIVersion", "1.1")
      }
    }
    val info = typeInfo<HttpStatement>()
    return _helper.suspendRequest(_httpClient, _ext, info)!!
  }
}

public fun Ktorfit.createDownloadApi(): DownloadApi {
  return _DownloadApiImpl(baseUrl, httpClient, KtorfitConverterHelper(this))
}
