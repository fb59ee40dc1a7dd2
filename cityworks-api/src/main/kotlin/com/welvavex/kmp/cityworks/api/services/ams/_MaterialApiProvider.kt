/*
 * Supplies MaterialApi through the ClassProvider contract; create wires the given Ktorfit's base
 * URL, HTTP client and a fresh converter helper into the implementation, as createMaterialApi
 * does.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public class _MaterialApiProvider : ClassProvider<MaterialApi> {
  override fun create(_ktorfit: Ktorfit): MaterialApi {
    val helper = KtorfitConverterHelper(_ktorfit)
    return _MaterialApiImpl(
      _baseUrl = _ktorfit.baseUrl,
      _httpClient = _ktorfit.httpClient,
      _helper = helper,
    )
  }
}
