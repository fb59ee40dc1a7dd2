/*
 * Creates the map service client from a Ktorfit instance's base URL, HTTP client and converter
 * helper.
 */
package com.welvavex.kmp.cityworks.api.services.gis

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public fun Ktorfit.createMapServiceApi(): MapServiceApi = _MapServiceApiImpl(this.baseUrl,
        this.httpClient, KtorfitConverterHelper(this))
