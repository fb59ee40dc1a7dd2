/*
 * Supplies Ktorfit with a SecurityApi through the ClassProvider interface, wired the same way as
 * createSecurityApi.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

internal class _SecurityApiProvider : ClassProvider<SecurityApi> {
	/**
	 * Each call builds a new implementation and a new converter helper.
	 */
	override fun create(_ktorfit: Ktorfit): SecurityApi {
		return _SecurityApiImpl(
			_ktorfit.baseUrl,
			_ktorfit.httpClient,
			KtorfitConverterHelper(_ktorfit)
		)
	}
}
