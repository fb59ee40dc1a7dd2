package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider

/**
 * Generated Ktorfit [ClassProvider] for [com.welvavex.kmp.cityworks.api.services.ams.RelatesApi] implementations.
 *
 * This class is used to create instances of [com.welvavex.kmp.cityworks.api.services.ams.RelatesApi]'s actual implementations.
 */
public class _RelatesApiProvider : ClassProvider<RelatesApi> {
    /**
     * Returns a new instance per call, reusing this Ktorfit's base URL and HTTP client, like
     * createRelatesApi.
     */
    override fun create(_ktorfit: Ktorfit): RelatesApi = _RelatesApiImpl(_ktorfit.baseUrl,
        _ktorfit.httpClient, de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper(_ktorfit))
}
