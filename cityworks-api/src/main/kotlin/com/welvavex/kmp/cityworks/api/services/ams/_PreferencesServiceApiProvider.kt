/*
 * Exposes the preferences service through Ktorfit's ClassProvider, built like the extension
 * function from the given Ktorfit's base URL and client.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

class _PreferencesServiceApiProvider : ClassProvider<PreferencesServiceApi> {
  /**
   * Every call returns a new implementation with its own converter helper.
   */
  override fun create(_ktorfit: Ktorfit): PreferencesServiceApi = _PreferencesServiceApiImpl(_baseUrl = _ktorfit.baseUrl, _httpClient = _ktorfit.httpClient,
      _helper = KtorfitConverterHelper(_ktorfit)
      )
}
