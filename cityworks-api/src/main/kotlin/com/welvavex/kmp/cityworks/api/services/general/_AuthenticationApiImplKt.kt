/*
 * Creates the authentication client from a Ktorfit instance, passing its base URL, its HttpClient
 * and a converter helper built on it.
 */
package com.welvavex.kmp.cityworks.api.services.general

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public fun Ktorfit.createAuthenticationApi(): AuthenticationApi {
    return _AuthenticationApiImpl(
        baseUrl,
        this.httpClient,
        KtorfitConverterHelper(this)
    )
}
