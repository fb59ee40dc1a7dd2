/*
 * Adds a Ktorfit extension that builds a CategoryCustomFieldsTemplateApi from this instance's base
 * URL, HTTP client and a fresh converter helper.
 */
@file:JvmName("_CategoryCustomFieldsTemplateApiImplKt")

package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public fun Ktorfit.createCategoryCustomFieldsTemplateApi(): CategoryCustomFieldsTemplateApi =
    _CategoryCustomFieldsTemplateApiImpl(baseUrl, httpClient,
    _helper = KtorfitConverterHelper(this)) as CategoryCustomFieldsTemplateApi
