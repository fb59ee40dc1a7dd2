/*
 * Implements ClassProvider so a Ktorfit instance can yield a CaseUserApi, building
 * _CaseUserApiImpl from that instance's base URL and HTTP client plus a converter helper wrapping
 * the same instance.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

@Suppress(names = ["ClassName", "RemoveRedundantQualifierName", "RedundantSuppression", "USELESS_CAST", "UNCHECKED_CAST"])
public class _CaseUserApiProvider : ClassProvider<CaseUserApi> {
    override fun create(_ktorfit: Ktorfit): CaseUserApi {
        val _helper = KtorfitConverterHelper(_ktorfit)
        return _CaseUserApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient, _helper)
    }
}
