/*
 * Provider through which Ktorfit obtains a QueryApi. The create method wires the given instance's
 * base URL, HTTP client and a fresh converter helper into _QueryApiImpl.
 */
package com.welvavex.kmp.cityworks.api.services.general

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public class _QueryApiProvider : ClassProvider<QueryApi> {
  public override fun create(_ktorfit: Ktorfit): QueryApi = _QueryApiImpl(_ktorfit.baseUrl,
      _ktorfit.httpClient, KtorfitConverterHelper(_ktorfit))
}
