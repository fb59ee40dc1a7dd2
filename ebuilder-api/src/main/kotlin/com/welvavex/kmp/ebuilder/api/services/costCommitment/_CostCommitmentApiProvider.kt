/*
 * Lets Ktorfit create a CostCommitmentApi through class lookup, wiring its base URL, HTTP client
 * and converters.
 */
package com.welvavex.kmp.ebuilder.api.services.costCommitment

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public class _CostCommitmentApiProvider : ClassProvider<CostCommitmentApi> {
  /**
   * Each call builds a new client and converter helper.
   */
  public override fun create(_ktorfit: Ktorfit): CostCommitmentApi = _CostCommitmentApiImpl(
      _baseUrl = _ktorfit.baseUrl, _httpClient = _ktorfit.httpClient, _helper = KtorfitConverterHelper(_ktorfit))
}
