/*
 * Builds a QueryApi bound to this Ktorfit instance's base URL and HTTP client, creating a new
 * converter helper on every call.
 */
package com.welvavex.kmp.cityworks.api.services.general

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public fun Ktorfit.createQueryApi(): QueryApi {
  val _helper = KtorfitConverterHelper(this)
  return _QueryApiImpl(
    _baseUrl = this.baseUrl,
    _httpClient = this.httpClient,
    _helper = _helper,
  )
}
