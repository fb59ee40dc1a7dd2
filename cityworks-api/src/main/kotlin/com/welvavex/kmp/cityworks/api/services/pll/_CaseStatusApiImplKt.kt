@file:JvmName("_CaseStatusApiImplKt")

package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

/**
 * Create an instance of [CaseStatusApi]
 */
public fun Ktorfit.createCaseStatusApi(): CaseStatusApi =
    _CaseStatusApiImpl(this.baseUrl, this.httpClient, KtorfitConverterHelper(this))
