/*
 * Supplies MapServiceApi instances to Ktorfit through its ClassProvider interface, so code that
 * holds only the interface type can have Ktorfit build the implementation.
 */
package com.welvavex.kmp.cityworks.api.services.gis

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.InternalKtorfitApi

@Suppress(
    "UNCHECKED_CAST",
    "USELESS_CAST",
    "UNUSED_ANONYMOUS_PARAMETER",
    "REDUNDANT_PROJECTION",
    "RedundantVisibilityModifier"
)
@OptIn(InternalKtorfitApi::class)
public class _MapServiceApiProvider : ClassProvider<MapServiceApi> {
    /**
     * Each call returns a new _MapServiceApiImpl bound to the given Ktorfit.
     */
    override fun create(_ktorfit: Ktorfit): MapServiceApi = _MapServiceApiImpl(_ktorfit) as MapServiceApi
}
