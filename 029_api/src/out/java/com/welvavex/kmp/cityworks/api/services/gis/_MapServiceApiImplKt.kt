/*
 * Lets callers get a MapServiceApi from a configured Ktorfit instance by wrapping it in
 * _MapServiceApiImpl.
 */
package com.welvavex.kmp.cityworks.api.services.gis

import de.jensklingenberg.ktorfit.Ktorfit

@Suppress(
    "UNCHECKED_CAST",
    "USELESS_CAST",
    "UNUSED_ANONYMOUS_PARAMETER",
    "REDUNDANT_PROJECTION",
    "RedundantVisibilityModifier"
)
public fun Ktorfit.createMapServiceApi(): MapServiceApi = _MapServiceApiImpl(this)
