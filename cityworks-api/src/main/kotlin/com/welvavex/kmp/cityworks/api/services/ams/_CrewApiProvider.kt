/*
 * Supplies CrewApi to Ktorfit via ClassProvider; each create call constructs a fresh
 * implementation from the given instance's base URL and client.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

internal class _CrewApiProvider : ClassProvider<CrewApi> {
	override fun create(_ktorfit: Ktorfit): CrewApi = 
		_CrewApiImpl(
			_ktorfit.baseUrl, 
			_ktorfit.httpClient, 
			KtorfitConverterHelper(_ktorfit)
		)
}
