/*
 * Supplies DesignerApi instances to Ktorfit through ClassProvider. Each create call builds a fresh
 * _DesignerApiImpl with its own helper, sharing Ktorfit's base URL and HttpClient.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public class _DesignerApiProvider : ClassProvider<DesignerApi> {
    public override fun create(_ktorfit: Ktorfit): DesignerApi = _DesignerApiImpl(_ktorfit.baseUrl,
        _ktorfit.httpClient, KtorfitConverterHelper(_ktorfit))
}
