/*
 * Supplies CommentsApi instances to Ktorfit; each create call builds a new implementation with a
 * fresh converter helper around the given Ktorfit.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

internal class _CommentsApiProvider : ClassProvider<CommentsApi> {
	override fun create(_ktorfit: Ktorfit): CommentsApi = 
		_CommentsApiImpl(
			_ktorfit.baseUrl, 
			_ktorfit.httpClient, 
			KtorfitConverterHelper(_ktorfit)
		)
}
