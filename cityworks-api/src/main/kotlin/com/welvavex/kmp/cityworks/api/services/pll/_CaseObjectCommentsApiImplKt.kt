@file:JvmName("_CaseObjectCommentsApiImplKt")

package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

/**
 * Create an instance of [CaseObjectCommentsApi]
 */
public fun Ktorfit.createCaseObjectCommentsApi(): CaseObjectCommentsApi =
    _CaseObjectCommentsApiImpl(this.baseUrl, this.httpClient, KtorfitConverterHelper(this))
