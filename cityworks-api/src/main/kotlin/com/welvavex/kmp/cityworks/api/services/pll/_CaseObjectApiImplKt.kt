/*
 * Creates a CaseObjectApi from a Ktorfit instance, passing its base URL, client and a new
 * converter helper.
 */
@file:JvmName("_CaseObjectApiImplKt")

package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public fun Ktorfit.createCaseObjectApi(): CaseObjectApi{
	return _CaseObjectApiImpl(this.baseUrl, this.httpClient, KtorfitConverterHelper(this))
}
