/*
 * Implements the agreement endpoints over Ktor. Each method builds a request block that sets the
 * HTTP method and a URL made from the base URL plus percent-encoded path values. It then passes
 * that block and the expected result type to the converter helper, which sends the request and
 * converts the response.
 */
package com.welvavex.kmp.ebuilder.api.services.agreement

import com.welvavex.kmp.ebuilder.api.models.agreement.Agreement

import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

internal class _AgreementApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper,
) : AgreementApi {
  public override suspend fun getAgreements(userId: String, accountId: String):
      List<Agreement> {
    val _requestBlock: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        takeFrom(_baseUrl +
          "users/${"$userId".encodeURLPath()}/accounts/${"$accountId".encodeURLPath()}/agreements")
      }
    }
    val _typeInfo = typeInfo<List<Agreement>>()
    // A null result from the helper throws NullPointerException here instead of being returned.
    return _helper.suspendRequest<List<Agreement>>(_httpClient, _requestBlock, _typeInfo)!!
  }

  public override suspend fun acceptAgreement(
    userId: String,
    accountId: String,
    agreementId: String,
  ): String {
    val _requestBlock: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_baseUrl +
          "users/${"$userId".encodeURLPath()}/accounts/${"$accountId".encodeURLPath()}/agreements/${"$agreementId".encodeURLPath()}/accept")
      }
    }
    val _typeInfo = typeInfo<String>()
    // The response body is converted to a plain String.
    return _helper.suspendRequest<String>(_httpClient, _requestBlock, _typeInfo)!!
  }
}
