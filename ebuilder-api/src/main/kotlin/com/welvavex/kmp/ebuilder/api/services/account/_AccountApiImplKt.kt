/*
 * Creates an AccountApi from a Ktorfit instance, reusing its base URL and HTTP client.
 */
package com.welvavex.kmp.ebuilder.api.services.account

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public fun Ktorfit.createAccountApi(): AccountApi = _AccountApiImpl(this.baseUrl,
    this.httpClient, KtorfitConverterHelper(this))
