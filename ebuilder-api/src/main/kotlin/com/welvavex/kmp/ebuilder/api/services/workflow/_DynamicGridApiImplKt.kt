/*
 * Extension that builds a DynamicGridApi from a Ktorfit instance's base URL, HTTP client and a
 * converter helper wrapping it.
 */
@file:JvmName("_DynamicGridApiImplKt")

package com.welvavex.kmp.ebuilder.api.services.workflow

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public fun Ktorfit.createDynamicGridApi(): DynamicGridApi = _DynamicGridApiImpl(this.baseUrl,
    this.httpClient, KtorfitConverterHelper(this))
