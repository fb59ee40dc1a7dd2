/*
 * Lets Ktorfit obtain an EquipmentCostApi through its ClassProvider hook; each create call returns
 * a new _EquipmentCostApiImpl wrapping the Ktorfit instance passed in.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.internal.InternalKtorfitApi

@InternalKtorfitApi
internal class _EquipmentCostApiProvider : de.jensklingenberg.ktorfit.internal.ClassProvider<com.welvavex.kmp.cityworks.api.services.ams.EquipmentCostApi> {
    override fun create(_ktorfit: de.jensklingenberg.ktorfit.Ktorfit): com.welvavex.kmp.cityworks.api.services.ams.EquipmentCostApi =
            _EquipmentCostApiImpl(_ktorfit)
}
