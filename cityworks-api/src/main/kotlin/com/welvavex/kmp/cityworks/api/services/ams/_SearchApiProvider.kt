/*
 * Implements ClassProvider so that Ktorfit can build a SearchApi, passing its base URL, its client
 * and a new converter helper into _SearchApiImpl.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public class _SearchApiProvider : ClassProvider<SearchApi> {
  override fun create(_ktorfit: Ktorfit): SearchApi = _SearchApiImpl(_ktorfit.baseUrl,
      _ktorfit.httpClient, KtorfitConverterHelper(_ktorfit))
}
