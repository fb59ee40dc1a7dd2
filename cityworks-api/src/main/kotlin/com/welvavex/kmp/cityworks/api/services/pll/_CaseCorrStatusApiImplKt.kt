package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

/**
 * Factory function to create [CaseCorrStatusApi].
 */
public fun Ktorfit.createCaseCorrStatusApi(): CaseCorrStatusApi =
    _CaseCorrStatusApiImpl(baseUrl, httpClient, KtorfitConverterHelper(this))
