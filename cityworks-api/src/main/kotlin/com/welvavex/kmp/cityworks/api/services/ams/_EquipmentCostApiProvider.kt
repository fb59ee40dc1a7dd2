/*
 * Implements ClassProvider for EquipmentCostApi: create passes the given Ktorfit's base URL and
 * HTTP client, plus a new KtorfitConverterHelper, to _EquipmentCostApiImpl on every call.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.InternalKtorfitApi
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

@OptIn(InternalKtorfitApi::class)
public class _EquipmentCostApiProvider : ClassProvider<EquipmentCostApi> {
    override fun create(_ktorfit: Ktorfit): EquipmentCostApi =
        _EquipmentCostApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient, KtorfitConverterHelper(_ktorfit))
}
