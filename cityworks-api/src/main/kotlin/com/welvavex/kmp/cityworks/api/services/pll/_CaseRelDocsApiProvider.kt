/*
 * Supplies CaseRelDocsApi instances through Ktorfit's ClassProvider interface, building the same
 * implementation as Ktorfit.createCaseRelDocsApi.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

/**
 * Provides instances of [CaseRelDocsApi].
 */
@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "RedundantNullableReturnType", "USELESS_CAST")
public class _CaseRelDocsApiProvider : ClassProvider<CaseRelDocsApi>{
  override fun create(_ktorfit: Ktorfit): CaseRelDocsApi {
    // Builds a fresh instance on each call from the Ktorfit base URL and HTTP client, plus a new
    // converter helper.
    return _CaseRelDocsApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient, KtorfitConverterHelper(_ktorfit))
  }
}
