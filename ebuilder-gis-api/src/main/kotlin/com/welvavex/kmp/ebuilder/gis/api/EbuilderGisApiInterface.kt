package com.welvavex.kmp.ebuilder.gis.api

import com.welvavex.kmp.ebuilder.gis.api.services.GisApi

interface EbuilderGisApiInterface {

    /**
     * Ktorfit-generated service bound to the authorized client.
     */
    val gis: GisApi

    /**
     * Forcefully clear the cached tokens for the authorized [HttpClient]. This will force
     * it to reach out to the configured credentials service to load new tokens.
     */
    fun clearTokens()
}
