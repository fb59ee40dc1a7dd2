/*
 * Builds the case task results client from a Ktorfit instance's base URL and HttpClient.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public fun Ktorfit.createCaseTaskResultsApi(): CaseTaskResultsApi =
    _CaseTaskResultsApiImpl(this.baseUrl,this.httpClient,KtorfitConverterHelper(this))
