/*
 * Lets Ktorfit obtain an EntityApi through its ClassProvider hook; each create call returns a new
 * _EntityApiImpl wrapping the Ktorfit instance passed in.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.internal.InternalKtorfitApi

@InternalKtorfitApi
internal class _EntityApiProvider : de.jensklingenberg.ktorfit.internal.ClassProvider<com.welvavex.kmp.cityworks.api.services.ams.EntityApi> {
    override fun create(_ktorfit: de.jensklingenberg.ktorfit.Ktorfit): com.welvavex.kmp.cityworks.api.services.ams.EntityApi =
            _EntityApiImpl(_ktorfit)
}
