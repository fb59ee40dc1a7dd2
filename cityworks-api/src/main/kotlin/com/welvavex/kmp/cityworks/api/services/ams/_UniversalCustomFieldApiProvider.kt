/*
 * Supplies UniversalCustomFieldApi implementations through Ktorfit's ClassProvider contract.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public class _UniversalCustomFieldApiProvider: ClassProvider<UniversalCustomFieldApi> {
  /**
   * Each call constructs a new implementation from the given Ktorfit, and nothing is cached
   * between calls.
   */
  public override fun create(_ktorfit: Ktorfit): UniversalCustomFieldApi =
          _UniversalCustomFieldApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient,
          KtorfitConverterHelper(_ktorfit))
}
