/*
 * Supplies Ktorfit with OAuthApi instances: create reads the base URL and HTTP client from the
 * given Ktorfit object and wraps that object in a converter helper, so every instance uses that
 * client.
 */
package com.welvavex.kmp.oauth

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

@Suppress("PublicApiImplicitType", "RedundantVisibilityModifier", "UNCHECKED_CAST",
        "USELESS_CAST", "UNUSED_ANONYMOUS_PARAMETER", "REDUNDANT_PROJECTION", "RemoveRedundantBackticks",
        "FunctionName", )
public class _OAuthApiProvider: ClassProvider<OAuthApi>  {
    public override fun create(_ktorfit: Ktorfit): OAuthApi =
            _OAuthApiImpl(_ktorfit.baseUrl,_ktorfit.httpClient,KtorfitConverterHelper(_ktorfit))
}
