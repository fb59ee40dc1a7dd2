/*
 * Implements LoginLinksApi with a single GET that fetches the OAuth2 login links and converts the
 * reply to LoginLinksResponse through the shared helper.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.models.LoginLinksResponse
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

internal class _LoginLinksApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper,
) : LoginLinksApi {
  override suspend fun getLoginLinks(): LoginLinksResponse {
    val _resultTypeInfo = typeInfo<LoginLinksResponse>()
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("GET")
      url {
        // Plain concatenation adds no slash, so _baseUrl must end with "/" or the path fuses onto
        // its last segment.
        takeFrom(_baseUrl + "Services/general/oauth2/loginlinks")
      }
    }
    // The !! turns a null result from the helper into a NullPointerException instead of returning
    // null.
    return _helper.suspendRequest(_httpClient, _ext, _resultTypeInfo)!!
  }
}
