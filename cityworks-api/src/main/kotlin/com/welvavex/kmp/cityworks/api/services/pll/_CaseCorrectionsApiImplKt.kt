package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

/**
 * Factory function to create [CaseCorrectionsApi].
 */
public fun Ktorfit.createCaseCorrectionsApi(): CaseCorrectionsApi =
    _CaseCorrectionsApiImpl(baseUrl, httpClient, KtorfitConverterHelper(this))
