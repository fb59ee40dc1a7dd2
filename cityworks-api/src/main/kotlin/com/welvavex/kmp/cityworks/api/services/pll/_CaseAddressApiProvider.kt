/*
 * Lets Ktorfit build CaseAddressApi through the ClassProvider interface, passing the instance's
 * base URL and client into _CaseAddressApiImpl, as the createCaseAddressApi extension also does.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

internal class _CaseAddressApiProvider : ClassProvider<CaseAddressApi> {
  override fun create(_ktorfit: Ktorfit): CaseAddressApi = _CaseAddressApiImpl(_ktorfit.baseUrl,
      _ktorfit.httpClient, KtorfitConverterHelper(_ktorfit))
}
