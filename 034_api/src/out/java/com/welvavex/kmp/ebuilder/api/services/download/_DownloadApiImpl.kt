/*
 * Implements DownloadApi on top of a Ktorfit instance. download builds a GET request to a user's
 * project file download path and passes it, with HttpStatement type data, to the converter helper
 * that returns the result.
 */
package com.welvavex.kmp.ebuilder.api.services.download

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

class _DownloadApiImpl(private val _ktorfit: Ktorfit) : DownloadApi {
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  override suspend fun download(
    userId: String,
    projectId: String,
    objetId: String,
  ): HttpStatement {
    val _request: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse(method = "GET")
      url {
        // Each id is path-encoded on its own, and the path is appended to baseUrl with no
        // separator, so baseUrl must end with a slash.
        takeFrom(_ktorfit.baseUrl + "users/${"$userId".encodeURLPath()}/projects/${"$projectId".encodeURLPath()}/file/${"$objetId".encodeURLPath()}/download")
      }
      headers {
        // This fixed header goes on every download request.
        append("ebRESTAPIVersion", "1.1")
      }
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<HttpStatement>())
    // The !! turns a null helper result into a NullPointerException, so callers always get a
    // statement or an exception.
    return _helper.suspendRequest<HttpStatement, HttpStatement>(_typeData, _request)!!
  }
}
