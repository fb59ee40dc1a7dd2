/*
 * Extension that builds a CaseTaskApi from this Ktorfit's base URL and HTTP client, with a
 * converter helper created for this instance.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.InternalKtorfitApi
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

@InternalKtorfitApi
public fun Ktorfit.createCaseTaskApi(): CaseTaskApi = _CaseTaskApiImpl(this.baseUrl, this.httpClient,
    KtorfitConverterHelper(this)
) as CaseTaskApi
