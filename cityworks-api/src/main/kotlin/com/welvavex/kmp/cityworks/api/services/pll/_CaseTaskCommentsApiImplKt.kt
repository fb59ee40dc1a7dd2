/*
 * Extension that creates a CaseTaskCommentsApi backed by _CaseTaskCommentsApiImpl, passing this
 * Ktorfit's base URL, HTTP client and a new converter helper.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.InternalKtorfitApi
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

@InternalKtorfitApi
public fun Ktorfit.createCaseTaskCommentsApi(): CaseTaskCommentsApi = _CaseTaskCommentsApiImpl(this.baseUrl,
    this.httpClient, KtorfitConverterHelper(this)) as CaseTaskCommentsApi
