/*
 * Supplies InspectionTemplateApi through the ClassProvider contract, wiring the same three
 * dependencies as the createInspectionTemplateApi extension.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public class _InspectionTemplateApiProvider : ClassProvider<InspectionTemplateApi> {
  override fun create(_ktorfit: Ktorfit): InspectionTemplateApi {
    // A fresh helper per create call, so separate instances share only the Ktorfit's client and
    // base URL.
    val helper = KtorfitConverterHelper(_ktorfit)
    return _InspectionTemplateApiImpl(
      _baseUrl = _ktorfit.baseUrl,
      _httpClient = _ktorfit.httpClient,
      _helper = helper,
    )
  }
}
