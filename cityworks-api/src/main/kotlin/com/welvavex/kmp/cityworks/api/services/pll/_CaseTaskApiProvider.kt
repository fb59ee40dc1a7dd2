/*
 * Supplies Ktorfit with a CaseTaskApi through the ClassProvider contract, wired the same way as
 * createCaseTaskApi.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.InternalKtorfitApi
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

@InternalKtorfitApi
public class _CaseTaskApiProvider : ClassProvider<CaseTaskApi> {
    /**
     * Builds a fresh _CaseTaskApiImpl per call; its converter helper is constructed from _ktorfit
     * itself.
     */
    public override fun create(_ktorfit: Ktorfit): CaseTaskApi =
        _CaseTaskApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient, KtorfitConverterHelper(_ktorfit)) as CaseTaskApi
}
