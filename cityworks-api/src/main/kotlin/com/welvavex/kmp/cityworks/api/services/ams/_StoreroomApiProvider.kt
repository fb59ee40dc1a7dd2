/*
 * Supplies StoreroomApi instances through Ktorfit's ClassProvider interface, using a Ktorfit
 * instance's base URL and HTTP client.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

/**
 * The default Ktorfit implementation provider of [StoreroomApi].
 */
internal class _StoreroomApiProvider : ClassProvider<StoreroomApi> {
    /**
     * Each call builds a new helper and a new implementation.
     */
    override fun create(_ktorfit: Ktorfit): StoreroomApi = _StoreroomApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient, KtorfitConverterHelper(_ktorfit))
}
