/*
 * Lets Ktorfit create a BusinessCaseLabelApi through ClassProvider instead of the extension
 * function.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public class _BusinessCaseLabelApiProvider : ClassProvider<BusinessCaseLabelApi> {
  /**
   * Each call builds a new implementation and a new converter helper.
   */
  public override fun create(_ktorfit: Ktorfit): BusinessCaseLabelApi =
      _BusinessCaseLabelApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient,
          KtorfitConverterHelper(_ktorfit))
}
