/*
 * Builds a ViolationsApi from a configured Ktorfit instance, reusing its base URL and HTTP client.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

internal fun Ktorfit.createViolationsApi(): ViolationsApi = _ViolationsApiImpl(baseUrl, httpClient,
    KtorfitConverterHelper(this))
