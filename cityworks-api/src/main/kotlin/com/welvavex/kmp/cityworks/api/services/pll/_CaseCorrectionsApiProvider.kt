/*
 * Builds a [CaseCorrectionsApi] implementation from a Ktorfit instance's base URL and HTTP client,
 * plus a converter helper wrapping that same instance.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

/**
 * Provider for [CaseCorrectionsApi].
 */
public class _CaseCorrectionsApiProvider : ClassProvider<CaseCorrectionsApi> {
    /**
     * Each call creates a new implementation object that shares the Ktorfit instance's client.
     */
    override fun create(_ktorfit: Ktorfit): CaseCorrectionsApi =
        _CaseCorrectionsApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient, KtorfitConverterHelper(_ktorfit))
}
