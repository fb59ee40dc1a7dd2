/*
 * Extension that builds the agreement client from this Ktorfit instance's base URL, HTTP client
 * and a new converter helper.
 */
package com.welvavex.kmp.ebuilder.api.services.agreement

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public fun Ktorfit.createAgreementApi(): AgreementApi = _AgreementApiImpl(baseUrl, httpClient,
    KtorfitConverterHelper(this))
