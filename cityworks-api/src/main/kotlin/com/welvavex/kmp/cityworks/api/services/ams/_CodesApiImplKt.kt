/*
 * Adds a Ktorfit extension that builds a CodesApi from this instance's base URL and HTTP client.
 */
@file:JvmName("_CodesApiImplKt")

package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public fun Ktorfit.createCodesApi(): CodesApi = _CodesApiImpl(baseUrl, httpClient,
    _helper = KtorfitConverterHelper(this)) as CodesApi
