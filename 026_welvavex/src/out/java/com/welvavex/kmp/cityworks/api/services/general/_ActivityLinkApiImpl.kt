/*
 * Sends ActivityLink calls to the server as HTTP POST requests through a Ktorfit instance and
 * decodes each reply into an ApiResponse. Each method builds a lambda that sets the method, a
 * fixed path and the caller's object as the body. It passes that lambda, with the expected
 * response type, to one shared converter helper, which runs the request and converts the result.
 */
package com.welvavex.kmp.cityworks.api.services.general

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.ActivityLink
import com.welvavex.kmp.cityworks.api.models.activitylink.ByActivityIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.activitylink.ByActivitySidsApiRequest
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * The Ktorfit instance supplies the base URL that every path is joined to, and it is also what the
 * helper uses to send requests.
 */
class _ActivityLinkApiImpl(private val _ktorfit: Ktorfit): ActivityLinkApi {
  /**
   * Created once per instance and shared by all three calls.
   */
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  override suspend fun add(request: ActivityLink): ApiResponse<ActivityLink> {
    // The path is joined to baseUrl by plain string concatenation, with no separator added, so
    // baseUrl must end with a slash. A base without one would run straight into "Services".
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      this.url { takeFrom(_ktorfit.baseUrl + "Services/General/ActivityLink/Add") }
      setBody(request)
    }
    // The type data tells the helper what to decode the body into. The !! turns a null result into
    // a NullPointerException instead of returning null.
    return _helper.suspendRequest<ApiResponse<ActivityLink>, ApiResponse<ActivityLink>>(
      TypeData.createTypeData(
        typeInfo = typeInfo<ApiResponse<ActivityLink>>(),
      ),
      _ext
    )!!
  }

  override suspend fun byActivityIds(request: ByActivityIdsApiRequest): ApiResponse<List<ActivityLink>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      this.url { takeFrom(_ktorfit.baseUrl + "Services/General/ActivityLink/ByActivityIds") }
      setBody(request)
    }
    // Decoded the same way as add, but the payload is a list of ActivityLink.
    return _helper.suspendRequest<ApiResponse<List<ActivityLink>>, ApiResponse<List<ActivityLink>>>(
      TypeData.createTypeData(
        typeInfo = typeInfo<ApiResponse<List<ActivityLink>>>(),
      ),
      _ext
    )!!
  }

  override suspend fun byActivitySids(request: ByActivitySidsApiRequest):
      ApiResponse<List<ActivityLink>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      this.url { takeFrom(_ktorfit.baseUrl + "Services/General/ActivityLink/ByActivitySids") }
      setBody(request)
    }
    // Identical to byActivityIds apart from the request type and the path.
    return _helper.suspendRequest<ApiResponse<List<ActivityLink>>, ApiResponse<List<ActivityLink>>>(
      TypeData.createTypeData(
        typeInfo = typeInfo<ApiResponse<List<ActivityLink>>>(),
      ),
      _ext
    )!!
  }
}
