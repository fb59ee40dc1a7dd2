/*
 * Adds an extension on Ktorfit that builds an EquipmentApi from the instance's base URL, its HTTP
 * client and a new converter helper wrapping it.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.InternalKtorfitApi
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

@OptIn(InternalKtorfitApi::class)
public fun Ktorfit.createEquipmentApi(): EquipmentApi = _EquipmentApiImpl(this.baseUrl, this.httpClient, KtorfitConverterHelper(this))
