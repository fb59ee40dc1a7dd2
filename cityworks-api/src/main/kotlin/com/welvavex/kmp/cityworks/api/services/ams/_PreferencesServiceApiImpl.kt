/*
 * Sends the three preference lookups (mobile, user, global) as POST requests and decodes each
 * reply into an ApiResponse of the matching model. Every method builds its request the same way:
 * set the method, join the base URL with a fixed relative path, then attach the request object as
 * the body. The shared KtorfitConverterHelper runs the call on the given HttpClient and converts
 * the response to the type named by typeInfo.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.Preference
import com.welvavex.kmp.cityworks.api.models.UserPreferences
import com.welvavex.kmp.cityworks.api.models.preferences.GlobalPreferencesApiRequest
import com.welvavex.kmp.cityworks.api.models.preferences.MobileApiRequest
import com.welvavex.kmp.cityworks.api.models.preferences.MobilePreferences
import com.welvavex.kmp.cityworks.api.models.preferences.UserApiRequest
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * Ktorfit implementation of [PreferencesServiceApi].
 */
public class _PreferencesServiceApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper,
) : PreferencesServiceApi {
  /**
   * The helper's result is nullable, and the trailing !! throws NullPointerException when it is
   * null.
   */
  override suspend fun mobile(request: MobileApiRequest): ApiResponse<MobilePreferences> = _helper.suspendRequest(_httpClient, {
    this.method = HttpMethod.parse("POST")
    url {
      takeFrom("$_baseUrl" + "Services/AMS/Preferences/Mobile")
    }
    setBody(request)
  }, typeInfo<ApiResponse<MobilePreferences>>())!!

  override suspend fun user(request: UserApiRequest): ApiResponse<UserPreferences> = _helper.suspendRequest(_httpClient, {
    this.method = HttpMethod.parse("POST")
    url {
      takeFrom("$_baseUrl" + "Services/AMS/Preferences/User")
    }
    setBody(request)
  }, typeInfo<ApiResponse<UserPreferences>>())!!

  /**
   * typeInfo keeps the full nested type ApiResponse<List<Preference>>, so the converter can decode
   * the inner list and not just the outer wrapper.
   */
  override suspend fun global(request: GlobalPreferencesApiRequest): ApiResponse<List<Preference>> = _helper.suspendRequest(_httpClient, {
    this.method = HttpMethod.parse("POST")
    url {
      takeFrom("$_baseUrl" + "Services/AMS/Preferences/Global")
    }
    setBody(request)
  }, typeInfo<ApiResponse<List<Preference>>>())!!
}
