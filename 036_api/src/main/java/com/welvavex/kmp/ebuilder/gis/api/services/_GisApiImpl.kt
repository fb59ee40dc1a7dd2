package com.welvavex.kmp.ebuilder.gis.api.services

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

/**
 * Passes this Ktorfit's base URL, client and converters to the implementation.
 */
public fun Ktorfit.createGisApi(): GisApi = _GisApiImpl(
  baseUrl = this.baseUrl,
  httpClient = this.httpClient,
  converter = KtorfitConverterHelper(this)
)
