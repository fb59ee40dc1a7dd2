/*
 * Lets Ktorfit obtain a MaterialCostApi through its ClassProvider mechanism.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

/**
 * Provides the internal implementation of [MaterialCostApi].
 */
@Suppress(
  "UNCHECKED_CAST",
  "USELESS_CAST",
  "UNNECESSARY_NOT_NULL_ASSERTION",
  "UNUSED_ANONYMOUS_PARAMETER",
  "REDUNDANT_PROJECTION"
)
public class _MaterialCostApiProvider : ClassProvider<MaterialCostApi> {
  /**
   * Each call builds a new implementation and a new converter helper bound to the given Ktorfit
   * instance's base URL and client.
   */
  override fun create(_ktorfit: Ktorfit): MaterialCostApi = _MaterialCostApiImpl(_ktorfit.baseUrl,
      _ktorfit.httpClient,
      KtorfitConverterHelper(_ktorfit))
}
