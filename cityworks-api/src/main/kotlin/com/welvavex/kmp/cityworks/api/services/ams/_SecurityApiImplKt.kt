/*
 * Creates a SecurityApi from this Ktorfit instance, sharing its base URL and HTTP client.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public fun Ktorfit.createSecurityApi(): SecurityApi = _SecurityApiImpl(
	baseUrl,
	httpClient,
	KtorfitConverterHelper(this)
)
