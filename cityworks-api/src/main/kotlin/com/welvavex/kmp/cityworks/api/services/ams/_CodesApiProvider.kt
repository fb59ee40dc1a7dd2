/*
 * Exposes CodesApi creation through Ktorfit's ClassProvider interface, wired like the
 * createCodesApi extension.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "RedundantVisibilityModifier", "UnusedImport",
    "REDUNDANT_PROJECTION", "RemoveRedundantBackticks")
public class _CodesApiProvider: ClassProvider<CodesApi> {
  /**
   * Builds a fresh implementation and converter helper on every call, so no state is shared
   * between results.
   */
  public override fun create(_ktorfit: Ktorfit): CodesApi = _CodesApiImpl(_ktorfit.baseUrl,
      _ktorfit.httpClient, _helper = KtorfitConverterHelper(_ktorfit)) as CodesApi
}
