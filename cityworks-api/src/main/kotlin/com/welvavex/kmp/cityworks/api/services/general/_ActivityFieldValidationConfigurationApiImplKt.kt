/*
 * Extension that builds the implementation from a Ktorfit instance, reusing its baseUrl and
 * httpClient and wrapping it in a new KtorfitConverterHelper.
 */
@file:JvmName("_ActivityFieldValidationConfigurationApiImplKt")

package com.welvavex.kmp.cityworks.api.services.general

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public fun Ktorfit.createActivityFieldValidationConfigurationApi(): ActivityFieldValidationConfigurationApi =
    _ActivityFieldValidationConfigurationApiImpl(baseUrl, httpClient, KtorfitConverterHelper(this))
