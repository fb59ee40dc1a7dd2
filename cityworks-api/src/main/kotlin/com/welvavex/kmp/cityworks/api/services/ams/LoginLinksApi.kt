package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.models.LoginLinksResponse

import de.jensklingenberg.ktorfit.http.GET

/**
 * API for login links operations.
 */
interface LoginLinksApi {

    /**
     * Gets the login links configured for the server.
     *
     * GET: /Services/general/oauth2/loginlinks
     */
    @GET("Services/general/oauth2/loginlinks")
    suspend fun getLoginLinks(): LoginLinksResponse
}
