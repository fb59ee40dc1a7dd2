/*
 * Lets a configured Ktorfit instance build the authentication API from its own base URL, client
 * and a converter helper bound to it.
 */
package com.welvavex.kmp.cityworks.api.services.general

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public fun Ktorfit.createUnAuthorizedAuthenticationApi(): UnAuthorizedAuthenticationApi =
    _UnAuthorizedAuthenticationApiImpl(baseUrl, httpClient, KtorfitConverterHelper(this))
