/*
 * Implements Ktorfit's ClassProvider for CaseObjectApi, building _CaseObjectApiImpl from the given
 * instance's base URL and client.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

class _CaseObjectApiProvider : ClassProvider<CaseObjectApi> {
	override fun create(_ktorfit: Ktorfit): CaseObjectApi {
		return _CaseObjectApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient, KtorfitConverterHelper(_ktorfit))
	}
}
