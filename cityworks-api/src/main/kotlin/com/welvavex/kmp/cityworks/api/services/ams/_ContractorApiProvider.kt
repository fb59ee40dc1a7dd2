/*
 * Lets Ktorfit obtain a ContractorApi through ClassProvider; every create call returns a new
 * implementation bound to that Ktorfit's base URL and client.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

internal class _ContractorApiProvider : ClassProvider<ContractorApi> {
	override fun create(_ktorfit: Ktorfit): ContractorApi = 
		_ContractorApiImpl(
			_ktorfit.baseUrl, 
			_ktorfit.httpClient, 
			KtorfitConverterHelper(_ktorfit)
		)
}
