package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

/**
 * Factory function to create [CaseApi].
 */
public fun Ktorfit.createCaseApi(): CaseApi = _CaseApiImpl(baseUrl, httpClient, KtorfitConverterHelper(this))
