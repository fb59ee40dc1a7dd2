package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

/**
 * Creates the internal implementation of [MaterialCostApi] for this Ktorfit instance.
 */
@Suppress(
  "UNCHECKED_CAST",
  "USELESS_CAST",
  "UNNECESSARY_NOT_NULL_ASSERTION",
  "UNUSED_ANONYMOUS_PARAMETER",
  "REDUNDANT_PROJECTION"
)
/**
 * Every call builds a new instance and helper from this Ktorfit's base URL and client.
 */
public fun Ktorfit.createMaterialCostApi(): MaterialCostApi =
    _MaterialCostApiImpl(this.baseUrl, this.httpClient, KtorfitConverterHelper(this))
