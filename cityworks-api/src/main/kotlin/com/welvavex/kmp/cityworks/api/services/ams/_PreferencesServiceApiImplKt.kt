/*
 * Builds the preferences service from a Ktorfit instance, using its base URL and client plus a new
 * converter helper.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

fun Ktorfit.createPreferencesServiceApi(): PreferencesServiceApi = _PreferencesServiceApiImpl(_baseUrl = baseUrl, _httpClient = httpClient,
    _helper = KtorfitConverterHelper(this)
    )
