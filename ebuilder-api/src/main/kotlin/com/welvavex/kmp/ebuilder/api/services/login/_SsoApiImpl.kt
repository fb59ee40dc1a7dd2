/*
 * Implements SsoApi over a Ktor HttpClient. Each method builds a request-configuration lambda and
 * passes it, with the expected result type, to KtorfitConverterHelper.suspendRequest, which runs
 * it on the client and converts the response. Both calls are POSTs that start from the base URL
 * given to the constructor.
 */
package com.welvavex.kmp.ebuilder.api.services.login

import com.welvavex.kmp.ebuilder.api.models.login.AuthResponse
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.setBody
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

public class _SsoApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper,
) : SsoApi {
  public override suspend fun generateSsoToken(
    authorizationHeader: String,
    userName: String,
    accountId: String,
    clientSsoResponse: String,
  ): AuthResponse {
    val _extCallOptions: HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("POST")
      url {
        // User name and account id are path-encoded, so a '/' inside either stays within one
        // segment. _baseUrl is concatenated directly, so it needs a trailing '/'.
        takeFrom("${_baseUrl}GenerateSSOToken/users/${userName.encodeURLPath()}/accounts/${accountId.encodeURLPath()}")
      }
      setBody(clientSsoResponse)
      headers {
        append(name = "Authorization", value = authorizationHeader)
        append(name = "Content-Type", value = "text/plain")
        append(name = "Accept", value = "application/json")
      }
    }
    // The non-null assertion throws if the helper yields null instead of an AuthResponse.
    return _helper.suspendRequest<AuthResponse>(_httpClient, _extCallOptions, typeInfo<AuthResponse>())!!
  }

  public override suspend fun ssoLogin(url: String, body: String): String {
    val _extCallOptions: HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("POST")
      url {
        // Relative URLs are resolved against the base URL
        takeFrom((if (!url.startsWith("http")) _baseUrl else "") + url)
      }
      setBody(body)
    }
    return _helper.suspendRequest<String>(_httpClient, _extCallOptions, typeInfo<String>())!!
  }
}
