@file:JvmName("_CaseRelDocsApiImplKt")

package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

/**
 * Create an instance of [CaseRelDocsApi]
 */
public fun Ktorfit.createCaseRelDocsApi(): CaseRelDocsApi =
    _CaseRelDocsApiImpl(this.baseUrl, this.httpClient, KtorfitConverterHelper(this))
