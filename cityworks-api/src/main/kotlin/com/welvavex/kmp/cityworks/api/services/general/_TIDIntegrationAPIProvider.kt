/*
 * Builds a TIDIntegrationAPI from a Ktorfit instance the same way createTIDIntegrationAPI does,
 * passing its base URL, its HTTP client and a new converter helper to _TIDIntegrationAPIImpl.
 */
package com.welvavex.kmp.cityworks.api.services.general

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

/**
 * A [ClassProvider] for the interface [TIDIntegrationAPI]
 */
public class _TIDIntegrationAPIProvider : ClassProvider<TIDIntegrationAPI> {
  public override fun create(_ktorfit: Ktorfit): TIDIntegrationAPI =
      _TIDIntegrationAPIImpl(_baseUrl=_ktorfit.baseUrl, _httpClient=_ktorfit.httpClient, _helper=KtorfitConverterHelper(_ktorfit))
}
