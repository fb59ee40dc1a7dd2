/*
 * Sends comment requests to the AMS Comment service over HTTP. Each suspend method builds a lambda
 * that sets up a POST to the Ktorfit base URL plus a fixed path and attaches the request object as
 * the body. It then passes that lambda, with the expected response type, to a shared converter
 * helper that runs the call and decodes the reply. The two methods differ only in path and types,
 * and they share only the Ktorfit instance and its helper.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.models.comments.AddCommentsRequest
import com.welvavex.kmp.cityworks.api.models.comments.AddCommentsResponse
import com.welvavex.kmp.cityworks.api.models.comments.CommentsByIdsRequest
import com.welvavex.kmp.cityworks.api.models.comments.CommentsByIdsResponse
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * Implementation of [CommentsApi].
 */
public class _CommentsApiImpl(
  private val _ktorfit: Ktorfit,
) : CommentsApi {
  /**
   * Built once from the same Ktorfit instance, so both methods use its client and converters.
   */
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  override suspend fun byActivityIds(request: CommentsByIdsRequest): CommentsByIdsResponse {
    // The lambda only describes the request; baseUrl is read when the helper invokes it, not when
    // it is created.
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse(method = "POST")
      this.url { takeFrom(urlString = _ktorfit.baseUrl + "Services/AMS/Comment/ByActivityIds") }
      val body: Any? = request
      if (body == null) {
        this.body = NullBody
        this.bodyType = typeInfo<CommentsByIdsRequest>()
      } else {
        when (body) {
          is OutgoingContent -> {
            // Content that is already an OutgoingContent is sent as is, so no type is needed to
            // serialize it.
            this.body = body
            this.bodyType = null
          }
          else -> {
            this.body = body
            // Plain objects keep their declared type so that the client can pick a serializer for
            // them.
            this.bodyType = typeInfo<CommentsByIdsRequest>()
          }
        }
      }
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<CommentsByIdsResponse>())
    // The !! throws a NullPointerException if the helper yields null instead of a decoded
    // response.
    return _helper.suspendRequest<CommentsByIdsResponse, Unit>(_typeData, _ext)!!
  }

  override suspend fun add(request: AddCommentsRequest): AddCommentsResponse {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse(method = "POST")
      this.url { takeFrom(urlString = _ktorfit.baseUrl + "Services/AMS/Comment/Add") }
      val body: Any? = request
      if (body == null) {
        this.body = NullBody
        this.bodyType = typeInfo<AddCommentsRequest>()
      } else {
        when (body) {
          is OutgoingContent -> {
            this.body = body
            this.bodyType = null
          }
          else -> {
            this.body = body
            this.bodyType = typeInfo<AddCommentsRequest>()
          }
        }
      }
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<AddCommentsResponse>())
    return _helper.suspendRequest<AddCommentsResponse, Unit>(_typeData, _ext)!!
  }
}
