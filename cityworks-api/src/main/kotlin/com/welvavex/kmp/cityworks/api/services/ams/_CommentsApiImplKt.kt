/*
 * Builds a CommentsApi from a Ktorfit instance, reusing its base URL and HTTP client.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

internal fun Ktorfit.createCommentsApi(): CommentsApi = _CommentsApiImpl(
	baseUrl, 
	httpClient, 
	KtorfitConverterHelper(this)
)
