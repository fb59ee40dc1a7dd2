/*
 * Builds a LaborCostApi from this Ktorfit's base URL and HTTP client plus a newly created
 * converter helper.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public fun Ktorfit.createLaborCostApi(): LaborCostApi {
  val helper = KtorfitConverterHelper(this)
  return _LaborCostApiImpl(
    _baseUrl = baseUrl,
    _httpClient = httpClient,
    _helper = helper,
  )
}
