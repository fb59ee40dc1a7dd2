/*
 * Creates a CaseInspectionRequestApi from a configured Ktorfit instance, reusing its base URL and
 * HTTP client.
 */
@file:JvmName("_CaseInspectionRequestApiImplKt")

package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public fun Ktorfit.createCaseInspectionRequestApi(): CaseInspectionRequestApi{
	return _CaseInspectionRequestApiImpl(this.baseUrl, this.httpClient, KtorfitConverterHelper(this))
}
