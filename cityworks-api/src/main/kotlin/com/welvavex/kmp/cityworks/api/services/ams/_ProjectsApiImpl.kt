/*
 * Sends a POST to the AMS Projects QuickView service and returns the decoded list; the
 * request-building lambda and the result type info go to the Ktorfit converter helper, which runs
 * the call and decodes the reply.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import io.ktor.client.HttpClient
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

// Generated KtorFit implementation of [com.welvavex.kmp.cityworks.api.services.ams.ProjectsApi].
public class _ProjectsApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
) : ProjectsApi {
  override suspend fun quickView(request: com.welvavex.kmp.cityworks.api.models.projects.QuickViewApiRequest):
      com.welvavex.kmp.cityworks.api.ApiResponse<List<com.welvavex.kmp.cityworks.api.models.ProjectNameDescription>> {
    return _helper.suspendRequest(_httpClient, {
      this.method = HttpMethod.parse("POST")
      url {
        // This is plain string joining, so _baseUrl must end in a slash, or "Services" is glued
        // onto its last path segment.
        takeFrom(_baseUrl + "Services/AMS/Projects/QuickView")
      }
      setBody(request)
    }, typeInfo<com.welvavex.kmp.cityworks.api.ApiResponse<List<com.welvavex.kmp.cityworks.api.models.ProjectNameDescription>>>())!!
  }
}
