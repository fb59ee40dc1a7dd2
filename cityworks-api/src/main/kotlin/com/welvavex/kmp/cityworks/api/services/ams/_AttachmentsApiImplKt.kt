/*
 * Adds a Ktorfit extension that builds an AttachmentsApi from this instance's base URL and HTTP
 * client.
 */
@file:JvmName("_AttachmentsApiImplKt")

package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public fun Ktorfit.createAttachmentsApi(): AttachmentsApi = _AttachmentsApiImpl(baseUrl, httpClient,
    _helper = KtorfitConverterHelper(this)) as AttachmentsApi
