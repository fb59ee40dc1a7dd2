/*
 * Builds an ActivityLinkApi from an already configured Ktorfit instance.
 */
package com.welvavex.kmp.cityworks.api.services.general

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

/**
 * The new implementation reuses this Ktorfit's base URL and HTTP client, with converters reached
 * through the helper.
 */
public fun Ktorfit.createActivityLinkApi(): ActivityLinkApi =
    _ActivityLinkApiImpl(baseUrl, httpClient, KtorfitConverterHelper(this))
