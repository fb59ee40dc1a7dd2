/*
 * Sends each activity link operation as a POST to a fixed path under the base URL, with the
 * caller's request object as the body. Each method builds a request-builder lambda that sets the
 * method, URL and body. It then passes that lambda and the expected response type to the converter
 * helper's suspendRequest. A null result from the helper throws NullPointerException at the
 * non-null assertion.
 */
package com.welvavex.kmp.cityworks.api.services.general

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.ActivityLink
import com.welvavex.kmp.cityworks.api.models.activitylink.ByActivityIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.activitylink.ByActivitySidsApiRequest
import com.welvavex.kmp.cityworks.api.models.activitylink.LinkToRemove

import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/** Provides methods to work with activity links. */
public class  _ActivityLinkApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper
): ActivityLinkApi {
  public override suspend fun add(request: ActivityLink): ApiResponse<ActivityLink> {
    val _ext: HttpRequestBuilder.() -> Unit  = {
      this.method = HttpMethod.parse(method="POST")
      this.url {
        // The path is appended to the base URL by plain concatenation, so a base ending in "api/"
        // gives "api/Services/General/ActivityLink/Add", and a base without a trailing slash joins
        // the segments with no separator.
        takeFrom("${_baseUrl}Services/General/ActivityLink/Add")
      }
      setBody(request )
    }
    // typeInfo keeps the full generic type, so the helper can decode the body as
    // ApiResponse<ActivityLink> rather than an erased ApiResponse.
    return _helper.suspendRequest(_httpClient, _ext,typeInfo<ApiResponse<ActivityLink>>())!!
  }

  public override suspend fun byActivityIds(request: ByActivityIdsApiRequest):
      ApiResponse<List<ActivityLink>> {
    val _ext: HttpRequestBuilder.() -> Unit  = {
      this.method = HttpMethod.parse(method="POST")
      this.url {
        takeFrom("${_baseUrl}Services/General/ActivityLink/ByActivityIds")
      }
      setBody(request )
    }
    // The list element type must be part of the type info for each ActivityLink in the response to
    // be decoded.
    return _helper.suspendRequest(_httpClient, _ext,typeInfo<ApiResponse<List<ActivityLink>>>())!!
  }

  public override suspend fun byActivitySids(request: ByActivitySidsApiRequest):
      ApiResponse<List<ActivityLink>> {
    val _ext: HttpRequestBuilder.() -> Unit  = {
      this.method = HttpMethod.parse(method="POST")
      this.url {
        // Only the last path segment differs from the other methods.
        takeFrom("${_baseUrl}Services/General/ActivityLink/ByActivitySids")
      }
      setBody(request )
    }
    return _helper.suspendRequest(_httpClient, _ext,typeInfo<ApiResponse<List<ActivityLink>>>())!!
  }

  /**
   * The response value (ApiResponse.value) is nullable, so callers must handle a success that
   * carries no value.
   */
  public override suspend fun delete(request: LinkToRemove): ApiResponse<String> {
    val _ext: HttpRequestBuilder.() -> Unit  = {
      this.method = HttpMethod.parse(method="POST")
      this.url {
        takeFrom("${_baseUrl}Services/General/ActivityLink/Delete")
      }
      setBody(request )
    }
    // The response is decoded as ApiResponse<String>.
    return _helper.suspendRequest(_httpClient, _ext,typeInfo<ApiResponse<String>>())!!
  }
}
