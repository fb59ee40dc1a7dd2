/*
 * Implements TokenRenewalWebService with one POST that trades an offline token for a fresh
 * AuthResponse. The request lambda sets the user/account refresh path and the Authorization
 * header, and KtorfitConverterHelper runs it on the client and converts the body.
 */
package com.welvavex.kmp.ebuilder.api.services.login

import com.welvavex.kmp.ebuilder.api.models.login.AuthResponse
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

public class _TokenRenewalWebServiceImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper,
) : TokenRenewalWebService {
  public override suspend fun refreshToken(
    userId: String,
    accountId: String,
    offlineToken: String,
  ): AuthResponse {
    val _extCallOptions: HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("POST")
      url {
        takeFrom("${_baseUrl}users/${userId.encodeURLPath()}/accounts/${accountId.encodeURLPath()}/refreshToken")
      }
      headers {
        // The offline token is sent verbatim as the Authorization value; no scheme prefix is added
        // here.
        append(name = "Authorization", value = offlineToken)
      }
    }
    return _helper.suspendRequest<AuthResponse>(_httpClient, _extCallOptions, typeInfo<AuthResponse>())!!
  }
}
