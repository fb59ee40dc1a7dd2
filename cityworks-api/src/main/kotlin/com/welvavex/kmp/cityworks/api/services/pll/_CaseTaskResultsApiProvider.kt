/*
 * Supplies the case task results client through Ktorfit's ClassProvider interface, wired like
 * createCaseTaskResultsApi, with a new client and helper on each create call.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public class _CaseTaskResultsApiProvider : ClassProvider<CaseTaskResultsApi> {
  public override fun create(_ktorfit: Ktorfit): CaseTaskResultsApi =
      _CaseTaskResultsApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient,
      KtorfitConverterHelper(_ktorfit))
}
