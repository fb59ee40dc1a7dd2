/*
 * Builds a [CaseApi] implementation from a Ktorfit instance's base URL and HTTP client, plus a
 * converter helper wrapping that same instance.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

/**
 * Provider for [CaseApi].
 */
public class _CaseApiProvider : ClassProvider<CaseApi> {
    /**
     * Each call creates a new implementation object; nothing is cached here.
     */
    override fun create(_ktorfit: Ktorfit): CaseApi =
        _CaseApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient, KtorfitConverterHelper(_ktorfit))
}
