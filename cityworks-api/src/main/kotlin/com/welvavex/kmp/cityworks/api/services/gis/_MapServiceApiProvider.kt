/*
 * Lets Ktorfit obtain the map service client through a ClassProvider. Each create call builds a
 * new implementation from the given instance's base URL, HTTP client and helper.
 */
package com.welvavex.kmp.cityworks.api.services.gis

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

internal class _MapServiceApiProvider : ClassProvider<MapServiceApi> {
    override fun create(_ktorfit: Ktorfit): MapServiceApi = _MapServiceApiImpl(_ktorfit.baseUrl,
			_ktorfit.httpClient, KtorfitConverterHelper(_ktorfit))
}
