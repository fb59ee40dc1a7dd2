/*
 * Implements VersionApi by sending a GET request to the mobileVersionUpgrade endpoint under the
 * base URL, with the operating system as the os query parameter. The request is described as a
 * builder lambda and handed to the Ktorfit converter helper, which runs it on the HttpClient and
 * converts the response body into a MobileVersion.
 */
package com.welvavex.kmp.ebuilder.api.services.login

import com.welvavex.kmp.ebuilder.api.models.login.MobileVersion
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * The internal implementation of [VersionApi].
 */
@Suppress(
    "UNCHECKED_CAST", "UNNECESSARY_NOT_NULL_ASSERTION", "REDUNDANT_PROJECTION",
    "USELESS_CAST"
)
internal class _VersionApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper
) : VersionApi {
  @Suppress(
      "NAME_SHADOWING", "NAMED_ARGUMENTS_NOT_ALLOWED", "CAST_NEVER_SUCCEEDS",
      "ARGUMENT_TYPE_MISMATCH", "UNCHECKED_CAST"
  )
  public override suspend fun getLatestVersion(os: String): MobileVersion {
    val ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse(method = "GET")
      url {
        // The path is appended by plain string concatenation, so a base URL ending in "v1/" yields
        // "v1/mobileVersionUpgrade".
        takeFrom(_baseUrl + "mobileVersionUpgrade")
        if (os != null) {
          parameter("os", os.toString())
        }
      }
    }
    // The helper deserializes using typeInfo, and the non-null assertion throws a
    // NullPointerException if conversion yields null.
    return _helper.suspendRequest<MobileVersion>(_httpClient, ext, typeInfo<MobileVersion>())!!
  }
}
