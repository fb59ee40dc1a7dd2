/*
 * Declares the token refresh call, which posts to the account's refresh path with the offline
 * token as the Authorization header and returns an AuthResponse.
 */
package com.welvavex.kmp.ebuilder.api.services.login

import com.welvavex.kmp.ebuilder.api.models.login.AuthResponse

import de.jensklingenberg.ktorfit.http.Header
import de.jensklingenberg.ktorfit.http.POST
import de.jensklingenberg.ktorfit.http.Path

interface TokenRenewalWebService {


    @POST("users/{userId}/accounts/{accountId}/refreshToken")
    suspend fun refreshToken(
        @Path( "userId") userId: String,
        @Path( "accountId") accountId: String,
        @Header("Authorization") offlineToken: String
    ): AuthResponse
}
