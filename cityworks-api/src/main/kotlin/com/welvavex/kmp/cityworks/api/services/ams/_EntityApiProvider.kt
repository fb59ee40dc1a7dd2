/*
 * Supplies EntityApi instances to Ktorfit through ClassProvider. Each create call builds a fresh
 * _EntityApiImpl with its own helper, sharing Ktorfit's base URL and HttpClient.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public class _EntityApiProvider : ClassProvider<EntityApi> {
    public override fun create(_ktorfit: Ktorfit): EntityApi = _EntityApiImpl(_ktorfit.baseUrl,
        _ktorfit.httpClient, KtorfitConverterHelper(_ktorfit))
}
