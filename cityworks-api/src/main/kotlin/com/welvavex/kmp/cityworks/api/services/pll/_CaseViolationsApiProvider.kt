/*
 * Implements ClassProvider so a Ktorfit instance can yield a CaseViolationsApi, building
 * _CaseViolationsApiImpl from that instance's base URL, HTTP client and a new helper, the same way
 * as createCaseViolationsApi.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

@Suppress(names = ["ClassName", "RemoveRedundantQualifierName", "RedundantSuppression", "USELESS_CAST", "UNCHECKED_CAST"])
public class _CaseViolationsApiProvider : ClassProvider<CaseViolationsApi> {
    override fun create(_ktorfit: Ktorfit): CaseViolationsApi {
        val _helper = KtorfitConverterHelper(_ktorfit)
        return _CaseViolationsApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient, _helper)
    }
}
