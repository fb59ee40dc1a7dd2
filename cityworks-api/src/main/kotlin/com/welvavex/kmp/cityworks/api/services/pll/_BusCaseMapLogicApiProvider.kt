/*
 * Lets Ktorfit create a BusCaseMapLogicApi through ClassProvider instead of the extension
 * function.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public class _BusCaseMapLogicApiProvider : ClassProvider<BusCaseMapLogicApi> {
  /**
   * Each call builds a new implementation and a new converter helper.
   */
  public override fun create(_ktorfit: Ktorfit): BusCaseMapLogicApi =
      _BusCaseMapLogicApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient,
          KtorfitConverterHelper(_ktorfit))
}
