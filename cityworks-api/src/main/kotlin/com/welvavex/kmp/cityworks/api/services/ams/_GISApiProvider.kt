/*
 * Implements ClassProvider for GISApi: each create call returns a new _GISApiImpl built from the
 * given Ktorfit's base URL, HTTP client and a new KtorfitConverterHelper.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.InternalKtorfitApi
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

@OptIn(InternalKtorfitApi::class)
public class _GISApiProvider : ClassProvider<GISApi> {
    override fun create(_ktorfit: Ktorfit): GISApi =
        _GISApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient, KtorfitConverterHelper(_ktorfit))
}
