package com.welvavex.kmp.cityworks.api.services.general

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

/**
 * Creates an instance of 'TIDIntegrationAPI'
 */
public fun Ktorfit.createTIDIntegrationAPI(): TIDIntegrationAPI =
    _TIDIntegrationAPIImpl(_baseUrl=baseUrl, _httpClient=httpClient, _helper=KtorfitConverterHelper(this))
