/*
 * Builds the OAuth API implementation from a Ktorfit instance, passing it that instance's base
 * URL, HTTP client and a converter helper wrapping the instance itself.
 */
@file:JvmName("_OAuthApiImplKt")

package com.welvavex.kmp.oauth

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

@Suppress("PublicApiImplicitType", "RedundantVisibilityModifier", "UNCHECKED_CAST",
        "USELESS_CAST", "UNUSED_ANONYMOUS_PARAMETER", "REDUNDANT_PROJECTION", "RemoveRedundantBackticks",
        "FunctionName", )
public fun Ktorfit.createOAuthApi(): OAuthApi = _OAuthApiImpl(baseUrl,httpClient,KtorfitConverterHelper(this))
