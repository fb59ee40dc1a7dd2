/*
 * Creates the GisApi through _GisApiImpl, passing by name this Ktorfit's base URL, its HTTP client
 * and a converter helper built on it.
 */
@file:JvmName("_GisApiImplKt")

package com.welvavex.kmp.ebuilder.gis.api.services

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public fun Ktorfit.createGisApi(): GisApi = _GisApiImpl(
  _baseUrl = this.baseUrl,
  _httpClient = this.httpClient,
  _helper = KtorfitConverterHelper(this)
)
