/*
 * Supplies the case type client through Ktorfit's ClassProvider, built like createCaseTypeApi,
 * with a fresh helper on each call.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public class _CaseTypeApiProvider : ClassProvider<CaseTypeApi> {
  public override fun create(_ktorfit: Ktorfit): CaseTypeApi = _CaseTypeApiImpl(_ktorfit.baseUrl,
      _ktorfit.httpClient, KtorfitConverterHelper(_ktorfit))
}
