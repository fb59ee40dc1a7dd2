/*
 * Adds a Ktorfit extension that builds a new ServiceRequestEntitiesApi from that instance's base
 * URL, its HTTP client and a fresh converter helper.
 */
@file:JvmName("_ServiceRequestEntitiesApiImplKt")

package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public fun Ktorfit.createServiceRequestEntitiesApi(): ServiceRequestEntitiesApi =
    _ServiceRequestEntitiesApiImpl(baseUrl, httpClient, KtorfitConverterHelper(this))
