/*
 * Builds an EntityApi from this Ktorfit instance's base URL, HttpClient and a new converter
 * helper.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public fun Ktorfit.createEntityApi(): EntityApi = _EntityApiImpl(this.baseUrl, this.httpClient,
    KtorfitConverterHelper(this))
