/*
 * Implements UploadApi over Ktor: each call builds a POST to a URL made from the base URL and
 * three path-encoded ids, adds fileName and desc as query parameters, attaches the streamed body,
 * and lets the converter helper send it.
 */
package com.welvavex.kmp.ebuilder.api.services.upload

import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import io.ktor.http.content.OutgoingContent
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

class _UploadApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper
) : UploadApi {
  override suspend fun upload(
    userId: String,
    projectId: String,
    rootFolderId: String,
    fileName: String,
    desc: String,
    body: OutgoingContent.ReadChannelContent
  ): HttpResponse? {
    val _extInfo : HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse(method = "POST")
      this.url {
        // _baseUrl is joined with no separator, so it must end in a slash; a base ending in
        // "/api/" with ids a, b, c gives "/api/users/a/projects/b/folder/c/upload".
        this.takeFrom(_baseUrl + "users/" + userId.encodeURLPath() + "/projects/" + projectId.encodeURLPath() + "/folder/" + rootFolderId.encodeURLPath() +
            "/upload")
        if (fileName != null) {
          parameter("fileName", fileName)
        }
        if (desc != null) {
          parameter("desc", desc)
        }
      }
      // The content type and length travel with the body (OutgoingContent.contentType/contentLength).
      setBody(body)

    }
    // The helper runs the setup lambda on its own request builder and returns the raw response
    // typed as HttpResponse?.
    return _helper.suspendRequest(_httpClient, _extInfo, typeInfo<HttpResponse?>())
  }
}
