/*
 * Supplies Ktorfit with a ServiceRequestApi through the ClassProvider interface.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

internal class _ServiceRequestApiProvider : ClassProvider<ServiceRequestApi> {
	/**
	 * Returns a fresh implementation on every call, built from the given Ktorfit's base URL,
	 * client and a new converter helper.
	 */
	override fun create(_ktorfit: Ktorfit): ServiceRequestApi {
		return _ServiceRequestApiImpl(
			_ktorfit.baseUrl,
			_ktorfit.httpClient,
			KtorfitConverterHelper(_ktorfit)
		)
	}
}
