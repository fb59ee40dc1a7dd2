/*
 * Extension that returns a new SearchApi bound to this Ktorfit.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit

public fun Ktorfit.createSearchApi(): SearchApi = _SearchApiImpl(this)
