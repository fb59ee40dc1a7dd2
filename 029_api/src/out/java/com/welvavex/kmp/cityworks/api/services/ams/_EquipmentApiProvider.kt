/*
 * Lets Ktorfit obtain an EquipmentApi through its ClassProvider hook; each create call returns a
 * new _EquipmentApiImpl wrapping the Ktorfit instance passed in.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.internal.InternalKtorfitApi

@InternalKtorfitApi
internal class _EquipmentApiProvider : de.jensklingenberg.ktorfit.internal.ClassProvider<com.welvavex.kmp.cityworks.api.services.ams.EquipmentApi> {
    override fun create(_ktorfit: de.jensklingenberg.ktorfit.Ktorfit): com.welvavex.kmp.cityworks.api.services.ams.EquipmentApi =
            _EquipmentApiImpl(_ktorfit)
}
