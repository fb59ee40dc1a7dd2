/*
 * Builds an AuthorizationApi from this Ktorfit instance's base URL and HTTP client, wrapping the
 * instance in a new converter helper.
 */
package com.welvavex.kmp.cityworks.api.services.general

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public fun Ktorfit.createAuthorizationApi(): AuthorizationApi {
  val _helper = KtorfitConverterHelper(this)
  return _AuthorizationApiImpl(
    _baseUrl = this.baseUrl,
    _httpClient = this.httpClient,
    _helper = _helper,
  )
}
