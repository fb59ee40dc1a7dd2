package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit

/**
 * Creates an implementation of [GISApi].
 */
internal fun Ktorfit.createGISApi(): GISApi = _GISApiImpl(this)
