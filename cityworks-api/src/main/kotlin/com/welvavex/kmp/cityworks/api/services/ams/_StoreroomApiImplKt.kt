package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

/**
 * The default Ktorfit implementation of [StoreroomApi].
 */
public fun Ktorfit.createStoreroomApi(): StoreroomApi = _StoreroomApiImpl(_baseUrl = baseUrl, _httpClient = httpClient, _helper = KtorfitConverterHelper(this))
