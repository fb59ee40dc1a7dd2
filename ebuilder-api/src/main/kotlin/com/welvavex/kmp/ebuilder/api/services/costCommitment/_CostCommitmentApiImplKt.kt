/*
 * Extension that builds a CostCommitmentApi client from a configured Ktorfit instance's base URL,
 * HTTP client and converters.
 */
@file:JvmName("_CostCommitmentApiImplKt")

package com.welvavex.kmp.ebuilder.api.services.costCommitment

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public fun Ktorfit.createCostCommitmentApi(): CostCommitmentApi = _CostCommitmentApiImpl(
    _baseUrl = this.baseUrl, _httpClient = this.httpClient, _helper = KtorfitConverterHelper(this)
)
