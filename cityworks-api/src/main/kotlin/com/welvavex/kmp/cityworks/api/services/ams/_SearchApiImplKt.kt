/*
 * Builds a SearchApi from a Ktorfit instance's base URL and client, plus a new converter helper.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public fun Ktorfit.createSearchApi(): SearchApi = _SearchApiImpl(baseUrl, httpClient,
    KtorfitConverterHelper(this))
