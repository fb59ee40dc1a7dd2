/*
 * Sends the two case object comment calls as POST requests through Ktorfit's converter helper. The
 * calls share only the base URL, HTTP client and helper given at construction. Each method appends
 * a fixed service path to the base URL and builds a TypeInfo for the expected ApiResponse so the
 * helper can choose a converter. It then passes a builder that sets the method, the URL and the
 * request body with its own TypeInfo. The helper's result is nullable and is asserted non-null
 * before it is returned.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaObjectCommentsItemBase
import com.welvavex.kmp.cityworks.api.models.pll.CaseCommentRecord
import com.welvavex.kmp.cityworks.api.models.pll.casetaskcomments.CaseObjectCommentsAddApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casetaskcomments.CaseObjectCommentsByCaObjectIdsApiRequest

import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.HttpClient
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.TypeInfo
import io.ktor.utils.io.InternalAPI

import kotlin.reflect.typeOf

/**
 * Generated implementation for [CaseObjectCommentsApi].
 */
@OptIn(InternalAPI::class)
@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "RedundantNullableReturnType", "USELESS_CAST")
class _CaseObjectCommentsApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper,
) : CaseObjectCommentsApi {
  /**
   * Posts the request object as the body and returns the decoded list of comment records. A null
   * result from the helper surfaces as a NullPointerException from the !! assertion.
   */
  override suspend fun byCaObjectIds(request: CaseObjectCommentsByCaObjectIdsApiRequest): ApiResponse<List<CaseCommentRecord>> {
    // The base URL and path are joined with no separator, so the base URL must end in a slash: a
    // base ending in "/api/" gives ".../api/Services/PLL/CaseObjectComments/ByCaObjectIds".
    val _path = _baseUrl + "Services/PLL/CaseObjectComments/ByCaObjectIds"
    // The KType is left out when it can't be built
    val _responseType = TypeInfo(
      ApiResponse::class,
      try {
        typeOf<ApiResponse<List<CaseCommentRecord>>>()
      } catch (e: Throwable) {
        null
      },
    )
    return _helper.suspendRequest(_httpClient, {
      this.method = HttpMethod.parse("POST")
      this.url {
        takeFrom(_path)
      }
      val _body: Any? = request
      when {
        _body == null -> {
          body = NullBody
          bodyType = TypeInfo(
            CaseObjectCommentsByCaObjectIdsApiRequest::class,
            try {
              typeOf<CaseObjectCommentsByCaObjectIdsApiRequest>()
            } catch (e: Throwable) {
              null
            },
          )
        }
        // Content that is already prepared for sending goes out unchanged with no type info, so no
        // converter runs on it.
        _body is OutgoingContent -> {
          body = _body
          bodyType = null
        }
        else -> {
          // The request is handed over as it is, and bodyType names its declared class so the
          // helper's serializer knows how to encode it.
          body = _body
          bodyType = TypeInfo(
            CaseObjectCommentsByCaObjectIdsApiRequest::class,
            try {
              typeOf<CaseObjectCommentsByCaObjectIdsApiRequest>()
            } catch (e: Throwable) {
              null
            },
          )
        }
      }
    },
    _responseType,
    )!!
  }

  /**
   * Follows the same flow as byCaObjectIds against the Add path, but decodes the reply as a single
   * CaObjectCommentsItemBase.
   */
  override suspend fun add(request: CaseObjectCommentsAddApiRequest): ApiResponse<CaObjectCommentsItemBase> {
    val _path = _baseUrl + "Services/PLL/CaseObjectComments/Add"
    // The KType is left out when it can't be built
    val _responseType = TypeInfo(
      ApiResponse::class,
      try {
        typeOf<ApiResponse<CaObjectCommentsItemBase>>()
      } catch (e: Throwable) {
        null
      },
    )
    return _helper.suspendRequest(_httpClient, {
      this.method = HttpMethod.parse("POST")
      this.url {
        takeFrom(_path)
      }
      val _body: Any? = request
      when {
        _body == null -> {
          body = NullBody
          bodyType = TypeInfo(
            CaseObjectCommentsAddApiRequest::class,
            try {
              typeOf<CaseObjectCommentsAddApiRequest>()
            } catch (e: Throwable) {
              null
            },
          )
        }
        _body is OutgoingContent -> {
          body = _body
          bodyType = null
        }
        else -> {
          body = _body
          bodyType = TypeInfo(
            CaseObjectCommentsAddApiRequest::class,
            try {
              typeOf<CaseObjectCommentsAddApiRequest>()
            } catch (e: Throwable) {
              null
            },
          )
        }
      }
    },
    _responseType,
    )!!
  }
}
