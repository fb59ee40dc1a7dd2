/*
 * Supplies Ktorfit with a CaseStatusApi implementation through the ClassProvider contract.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.InternalKtorfitApi
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

@InternalKtorfitApi
public class _CaseStatusApiProvider : ClassProvider<CaseStatusApi> {
    /**
     * Each call builds a new _CaseStatusApiImpl from this Ktorfit's base URL, its HTTP client and
     * a fresh converter helper.
     */
    public override fun create(_ktorfit: Ktorfit): CaseStatusApi =
        _CaseStatusApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient, KtorfitConverterHelper(_ktorfit)) as CaseStatusApi
}
