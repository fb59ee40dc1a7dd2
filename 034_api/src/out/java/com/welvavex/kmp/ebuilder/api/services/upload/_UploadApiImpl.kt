/*
 * Uploads a file by POSTing a streamed body to
 * users/{userId}/projects/{projectId}/folder/{rootFolderId}/upload under baseUrl. The fileName and
 * desc go as query parameters, and Content-Type and Content-Length are taken from the body. The
 * request-building lambda and a description of the File type go to a KtorfitConverterHelper, which
 * sends the request and converts the response into a File.
 */
package com.welvavex.kmp.ebuilder.api.services.upload

import com.welvavex.kmp.ebuilder.api.models.document.File
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.http.encodeURLPath
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.TypeInfo
import kotlin.reflect.typeOf

public class _UploadApiImpl (
  private val _ktorfit: Ktorfit,
) : UploadApi {
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)
  @Suppress(
    "NAME_SHADOWING",
    "REDUNDANT_NULLABLE",
    "REDUNDANT_PROJECTION",
    "RemoveRedundantQualifierName",
    "USELESS_CAST",
    names = arrayOf("RedundantVisibilityModifier")
  )
  override suspend fun upload(
    userId: String,
    projectId: String,
    rootFolderId: String,
    fileName: String,
    desc: String,
    body: OutgoingContent.ReadChannelContent,
  ): File {
    val _extensionFnc = fun HttpRequestBuilder.() {
      this.method = HttpMethod.parse("POST")
      url {
        // Each id is percent-encoded before joining, so a userId of "a b" becomes "a%20b". The
        // baseUrl is prepended as is and must end with a slash for the segments to separate.
        takeFrom(this@_UploadApiImpl._ktorfit.baseUrl + "users/" + userId.encodeURLPath() + "/projects/" + projectId.encodeURLPath() + "/folder/" + rootFolderId.encodeURLPath() + "/upload")
        run {
          // Both values are non-null Strings, so this check passes and fileName and desc are sent
          // as query parameters on every call.
          if (fileName != null) {
            val _valueTmp = fileName as Any
            val _keyTmp = "fileName"
            this@HttpRequestBuilder.parameter(_keyTmp, _valueTmp)
          }
        }
        run {
          if (desc != null) {
            val _valueTmp = desc as Any
            val _keyTmp = "desc"
            this@HttpRequestBuilder.parameter(_keyTmp, _valueTmp)
          }
        }
      }
      this.setBody(body)
      this.headers {
        val headerValue = run {
          // A body with no declared content type adds no Content-Type header.
          val headerValueTmp = body.contentType?.toString()
          headerValueTmp
        }
        // Content-Type and Content-Length follow the body's declared type and length.
        if (headerValue != null) append("Content-Type", headerValue)
        val headerValue_ = run {
          // An unknown length (null) omits Content-Length; a 2048-byte body sends "2048".
          val headerValueTmp = body.contentLength?.toString()
          headerValueTmp
        }
        if (headerValue_ != null) append("Content-Length", headerValue_)
      }
    }

    val _typeData = TypeData.createTypeData(
      typeInfo = TypeInfo(
          File::class,
          try {
            typeOf<File>()
          } catch (_: Throwable) {
            null
          }
      )
    )

    // Suspends until the helper has sent the request and converted the reply to File.
    return _helper.suspendRequest(_typeData, _extensionFnc)
  }
}
