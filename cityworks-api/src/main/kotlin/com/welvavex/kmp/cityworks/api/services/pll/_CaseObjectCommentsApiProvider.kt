/*
 * Supplies CaseObjectCommentsApi instances through Ktorfit's ClassProvider, building the same
 * implementation as Ktorfit.createCaseObjectCommentsApi.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

/**
 * Provides instances of [CaseObjectCommentsApi].
 */
@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "RedundantNullableReturnType", "USELESS_CAST")
public class _CaseObjectCommentsApiProvider : ClassProvider<CaseObjectCommentsApi>{
  override fun create(_ktorfit: Ktorfit): CaseObjectCommentsApi {
    // Each call builds a new implementation and a new converter helper from the given Ktorfit's
    // base URL and HTTP client.
    return _CaseObjectCommentsApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient, KtorfitConverterHelper(_ktorfit))
  }
}
