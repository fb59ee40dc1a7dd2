/*
 * Lets Ktorfit obtain an InspectionApi through its ClassProvider hook; each create call returns a
 * new _InspectionApiImpl wrapping the Ktorfit instance passed in.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.internal.InternalKtorfitApi

@InternalKtorfitApi
internal class _InspectionApiProvider : de.jensklingenberg.ktorfit.internal.ClassProvider<com.welvavex.kmp.cityworks.api.services.ams.InspectionApi> {
    override fun create(_ktorfit: de.jensklingenberg.ktorfit.Ktorfit): com.welvavex.kmp.cityworks.api.services.ams.InspectionApi =
            _InspectionApiImpl(_ktorfit)
}
