/*
 * Lets Ktorfit build CaseInspectionRequestApi through its ClassProvider interface, wiring the same
 * implementation that the extension function creates.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

class _CaseInspectionRequestApiProvider : ClassProvider<CaseInspectionRequestApi> {
	override fun create(_ktorfit: Ktorfit): CaseInspectionRequestApi {
		// Each call makes a new converter helper.
		return _CaseInspectionRequestApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient, KtorfitConverterHelper(_ktorfit))
	}
}
