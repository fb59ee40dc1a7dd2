package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

/**
 * Creates an instance of the 'CustomerCallApi' Ktorfit service
 */
public fun Ktorfit.createCustomerCallApi(): CustomerCallApi {
    // Uses this Ktorfit's base URL and HttpClient, so requests share its configuration.
    return _CustomerCallApiImpl(baseUrl, httpClient, KtorfitConverterHelper(this))
}
