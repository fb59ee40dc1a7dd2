/*
 * Sends three authentication requests and returns each reply as ApiResponse<CityworksToken>. Each
 * method builds a POST to a fixed path under the base URL and attaches the request object as the
 * body. It then passes the builder to the converter helper, which runs it on the shared client and
 * converts the reply. The GIS and TID variants also set Accept and Content-Type headers. No state
 * changes between calls, so the methods can be called in any order.
 */
package com.welvavex.kmp.cityworks.api.services.general

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.authentication.AuthenticateApiRequest
import com.welvavex.kmp.cityworks.api.models.authentication.AuthenticateGisTokenApiRequest
import com.welvavex.kmp.cityworks.api.models.authentication.AuthenticateTIDTokenApiRequest
import com.welvavex.kmp.cityworks.api.support.CityworksToken

import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.TypeInfo

import kotlin.reflect.typeOf

/**
 * All three values are set at construction and only read afterwards. The base URL is joined to
 * each path by plain concatenation, so it needs a trailing slash: a base ending in "/api/" gives
 * "/api/Services/General/Authentication/Authenticate".
 */
public class _UnAuthorizedAuthenticationApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper,
) : UnAuthorizedAuthenticationApi {
  /**
   * The !! turns a null conversion result from the helper into a NullPointerException rather than
   * a null return.
   */
  override suspend fun authenticate(request: AuthenticateApiRequest):
      ApiResponse<CityworksToken> = _helper.suspendRequest(_httpClient, {
      method = HttpMethod.parse("POST")
      url {
          takeFrom(_baseUrl + "Services/General/Authentication/Authenticate")
      }
      // An OutgoingContent body is sent as it is, with no body type. Any other object is tagged
      // with its declared type so the client's serializer can encode it.
      when (val _tmp = request) {
        null -> {
          setBody(NullBody)
          bodyType = TypeInfo(AuthenticateApiRequest::class, typeOf<AuthenticateApiRequest>())
        }
        is OutgoingContent -> {
          setBody(_tmp)
          bodyType = null
        }
        else -> {
          setBody(_tmp)
          bodyType = TypeInfo(AuthenticateApiRequest::class, typeOf<AuthenticateApiRequest>())
        }
      }
  }, TypeInfo(ApiResponse::class, typeOf<ApiResponse<CityworksToken>>()))!!

  override suspend fun authenticateGisToken(request: AuthenticateGisTokenApiRequest):
      ApiResponse<CityworksToken> = _helper.suspendRequest(_httpClient, {
      method = HttpMethod.parse("POST")
      url {
          takeFrom(_baseUrl + "Services/General/Authentication/AuthenticateGisToken")
      }
      when (val _tmp = request) {
        null -> {
          setBody(NullBody)
          bodyType = TypeInfo(AuthenticateGisTokenApiRequest::class, typeOf<AuthenticateGisTokenApiRequest>())
        }
        is OutgoingContent -> {
          setBody(_tmp)
          bodyType = null
        }
        else -> {
          setBody(_tmp)
          bodyType = TypeInfo(AuthenticateGisTokenApiRequest::class, typeOf<AuthenticateGisTokenApiRequest>())
        }
      }

      // Only this method and authenticateTidToken add these headers; authenticate sets none of its
      // own.
      headers {
          append("Accept", "text/plain")
          append("Content-Type", "application/json")
      }
  }, TypeInfo(ApiResponse::class, typeOf<ApiResponse<CityworksToken>>()))!!

  override suspend fun authenticateTidToken(data: AuthenticateTIDTokenApiRequest):
      ApiResponse<CityworksToken> = _helper.suspendRequest(_httpClient, {
      method = HttpMethod.parse("POST")
      url {
          takeFrom(_baseUrl + "Services/General/Authentication/AuthenticateTidToken")
      }
      when (val _tmp = data) {
        null -> {
          setBody(NullBody)
          bodyType = TypeInfo(AuthenticateTIDTokenApiRequest::class, typeOf<AuthenticateTIDTokenApiRequest>())
        }
        is OutgoingContent -> {
          setBody(_tmp)
          bodyType = null
        }
        else -> {
          setBody(_tmp)
          bodyType = TypeInfo(AuthenticateTIDTokenApiRequest::class, typeOf<AuthenticateTIDTokenApiRequest>())
        }
      }

      // This is the same header pair as in authenticateGisToken. append adds values and does not
      // replace any already present.
      headers {
          append("Accept", "text/plain")
          append("Content-Type", "application/json")
      }
  }, TypeInfo(ApiResponse::class, typeOf<ApiResponse<CityworksToken>>()))!!
}
