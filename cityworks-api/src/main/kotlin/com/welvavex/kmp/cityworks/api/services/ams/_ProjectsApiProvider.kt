package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider

/**
 * Generated Ktorfit [ClassProvider] for [com.welvavex.kmp.cityworks.api.services.ams.ProjectsApi] implementations.
 *
 * This class is used to create instances of [com.welvavex.kmp.cityworks.api.services.ams.ProjectsApi]'s actual implementations.
 */
public class _ProjectsApiProvider : ClassProvider<ProjectsApi> {
    /**
     * Each call builds a fresh implementation sharing this Ktorfit's base URL and HTTP client;
     * nothing is cached.
     */
    override fun create(_ktorfit: Ktorfit): ProjectsApi = _ProjectsApiImpl(_ktorfit.baseUrl,
        _ktorfit.httpClient,
        de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper(_ktorfit))
}
