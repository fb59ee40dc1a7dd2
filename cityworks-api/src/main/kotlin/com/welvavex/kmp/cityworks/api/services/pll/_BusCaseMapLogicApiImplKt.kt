/*
 * Extension that builds the BusCaseMapLogicApi implementation from a Ktorfit instance's base URL
 * and client.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public fun Ktorfit.createBusCaseMapLogicApi(): BusCaseMapLogicApi =
    _BusCaseMapLogicApiImpl(baseUrl, httpClient, KtorfitConverterHelper(this))
