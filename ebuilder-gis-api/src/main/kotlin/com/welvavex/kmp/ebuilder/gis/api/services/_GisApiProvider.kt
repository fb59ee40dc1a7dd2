/*
 * Gives Ktorfit a factory that builds _GisApiImpl from a configured Ktorfit instance, reusing its
 * base URL and HttpClient and wrapping it in a new KtorfitConverterHelper.
 */
package com.welvavex.kmp.ebuilder.gis.api.services

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public class _GisApiProvider : ClassProvider<GisApi> {
  override public fun create(_ktorfit: Ktorfit): GisApi = _GisApiImpl(
    _baseUrl = _ktorfit.baseUrl,
    _httpClient = _ktorfit.httpClient,
    _helper = KtorfitConverterHelper(_ktorfit)
  )
}
