/*
 * Lets Ktorfit obtain a GISApi through its ClassProvider hook; each create call returns a new
 * _GISApiImpl wrapping the Ktorfit instance passed in.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.internal.InternalKtorfitApi

@InternalKtorfitApi
internal class _GISApiProvider : de.jensklingenberg.ktorfit.internal.ClassProvider<com.welvavex.kmp.cityworks.api.services.ams.GISApi> {
    override fun create(_ktorfit: de.jensklingenberg.ktorfit.Ktorfit): com.welvavex.kmp.cityworks.api.services.ams.GISApi =
            _GISApiImpl(_ktorfit)
}
