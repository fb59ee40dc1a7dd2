/*
 * Extension that returns a new RelatesApi bound to this Ktorfit.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit

public fun Ktorfit.createRelatesApi(): RelatesApi = _RelatesApiImpl(this)
