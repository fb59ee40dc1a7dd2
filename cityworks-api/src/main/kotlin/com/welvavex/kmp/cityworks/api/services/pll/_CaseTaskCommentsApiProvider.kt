/*
 * Supplies Ktorfit with a CaseTaskCommentsApi through the ClassProvider contract, built the same
 * way as createCaseTaskCommentsApi.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.InternalKtorfitApi
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

@InternalKtorfitApi
public class _CaseTaskCommentsApiProvider : ClassProvider<CaseTaskCommentsApi> {
    /**
     * Returns a new _CaseTaskCommentsApiImpl on every call, each holding this Ktorfit's client and
     * its own helper.
     */
    public override fun create(_ktorfit: Ktorfit): CaseTaskCommentsApi =
        _CaseTaskCommentsApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient, KtorfitConverterHelper(_ktorfit)) as CaseTaskCommentsApi
}
