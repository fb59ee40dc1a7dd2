/*
 * Sends preference requests to three fixed service endpoints (Mobile, User, Global) and returns
 * each decoded response. Each public method pairs two things. One is a builder lambda that sets
 * the HTTP method, URL and body. The other is type data naming the expected ApiResponse payload.
 * Both go to the converter helper, which runs the suspending request and converts the result. The
 * builders read the Ktorfit base URL on every call and append a fixed path.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.Preference
import com.welvavex.kmp.cityworks.api.models.UserPreferences
import com.welvavex.kmp.cityworks.api.models.preferences.GlobalPreferencesApiRequest
import com.welvavex.kmp.cityworks.api.models.preferences.MobileApiRequest
import com.welvavex.kmp.cityworks.api.models.preferences.MobilePreferences
import com.welvavex.kmp.cityworks.api.models.preferences.UserApiRequest

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.http.takeFrom
import io.ktor.util.reflect.TypeInfo

import kotlin.reflect.typeOf

public class _PreferencesServiceApiImpl(
  private val _ktorfit: Ktorfit,
) : PreferencesServiceApi {
  /**
   * Built once from the same Ktorfit instance the builders read. All three calls share it.
   */
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  public override suspend fun mobile(request: MobileApiRequest): ApiResponse<MobilePreferences> {
      // The lambda is not run here. The helper calls it later with the HttpRequestBuilder it
      // creates for this request.
      val _ext: (HttpRequestBuilder) -> Unit = { this@_PreferencesServiceApiImpl.mobileBuilder(request, it) }
      // typeOf keeps the full generic argument, for example MobilePreferences inside ApiResponse.
      // Without it the converter would only see the erased ApiResponse class.
      val _typeData: TypeData<ApiResponse<MobilePreferences>> = TypeData.createTypeData(
        typeInfo = TypeInfo(type = ApiResponse::class, reifiedType = typeOf<ApiResponse<MobilePreferences>>()
      ))
      return _helper.suspendRequest(_typeData,_ext)
  }

  public override suspend fun user(request: UserApiRequest): ApiResponse<UserPreferences> {
      val _ext: (HttpRequestBuilder) -> Unit = { this@_PreferencesServiceApiImpl.userBuilder(request, it) }
      val _typeData: TypeData<ApiResponse<UserPreferences>> = TypeData.createTypeData(
        typeInfo = TypeInfo(type = ApiResponse::class, reifiedType = typeOf<ApiResponse<UserPreferences>>()
      ))
      return _helper.suspendRequest(_typeData,_ext)
  }

  public override suspend fun global(request: GlobalPreferencesApiRequest): ApiResponse<List<Preference>> {
      val _ext: (HttpRequestBuilder) -> Unit = { this@_PreferencesServiceApiImpl.globalBuilder(request, it) }
      val _typeData: TypeData<ApiResponse<List<Preference>>> = TypeData.createTypeData(
        typeInfo = TypeInfo(type = ApiResponse::class,
      reifiedType =
      typeOf<ApiResponse<List<Preference>>>()
      ))
      return _helper.suspendRequest(_typeData,_ext)
  }

  /**
   * Sets up a POST whose body depends on the request. A null request sends NullBody. An
   * OutgoingContent is sent as is, with no body type, so it is not serialized. Any other value is
   * serialized as MobileApiRequest.
   */
  private fun mobileBuilder(request: MobileApiRequest?,
      builder: HttpRequestBuilder) {
    builder.method = HttpMethod.parse("POST")
    builder.url {
      // The base URL and path are joined as plain strings, so no slash is added between them. A
      // base of "api/" gives "api/Services/AMS/Preferences/Mobile".
      takeFrom(_ktorfit.baseUrl + "Services/AMS/Preferences/Mobile")
    }
    if (request == null) {
      builder.setBody(NullBody)
      builder.bodyType = TypeInfo(type = MobileApiRequest::class,
          reifiedType = typeOf<MobileApiRequest>())
    } else if ((request as Any) is OutgoingContent) {
      builder.setBody(request)
     builder.bodyType = null
    } else {
      builder.setBody(request)
      builder.bodyType = TypeInfo(type = MobileApiRequest::class,
          reifiedType = typeOf<MobileApiRequest>())
    }
  }

  /**
   * Same steps as mobileBuilder, with the User path and the UserApiRequest body type.
   */
  private fun userBuilder(request: UserApiRequest?, builder: HttpRequestBuilder) {
    builder.method = HttpMethod.parse("POST")
    builder.url {
      takeFrom(_ktorfit.baseUrl + "Services/AMS/Preferences/User")
    }
    if (request == null) {
      builder.setBody(NullBody)
      builder.bodyType = TypeInfo(type = UserApiRequest::class,
          reifiedType = typeOf<UserApiRequest>())
    } else if ((request as Any) is OutgoingContent) {
      builder.setBody(request)
     builder.bodyType = null
    } else {
      builder.setBody(request)
      builder.bodyType = TypeInfo(type = UserApiRequest::class,
          reifiedType = typeOf<UserApiRequest>())
    }
  }

  /**
   * Same steps as mobileBuilder, with the Global path and the GlobalPreferencesApiRequest body
   * type.
   */
  private fun globalBuilder(request: GlobalPreferencesApiRequest?, builder: HttpRequestBuilder) {
    builder.method = HttpMethod.parse("POST")
    builder.url {
      takeFrom(_ktorfit.baseUrl + "Services/AMS/Preferences/Global")
    }
    if (request == null) {
      builder.setBody(NullBody)
      builder.bodyType = TypeInfo(type = GlobalPreferencesApiRequest::class,
          reifiedType = typeOf<GlobalPreferencesApiRequest>())
    } else if ((request as Any) is OutgoingContent) {
      builder.setBody(request)
     builder.bodyType = null
    } else {
      builder.setBody(request)
      builder.bodyType = TypeInfo(type = GlobalPreferencesApiRequest::class,
          reifiedType = typeOf<GlobalPreferencesApiRequest>())
    }
  }
}

/**
 * Extension factory that ties a new implementation to the receiving Ktorfit instance, whose base
 * URL every request then uses.
 */
public actual fun Ktorfit.createPreferencesServiceApi(): PreferencesServiceApi =
    _PreferencesServiceApiImpl(this)
