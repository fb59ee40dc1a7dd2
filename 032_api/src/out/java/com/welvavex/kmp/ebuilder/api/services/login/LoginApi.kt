/*
 * Declares the login-related POST calls: password login for an account, MFA code validation and
 * logout. Each call takes the Authorization header value exactly as the caller builds it.
 */
package com.welvavex.kmp.ebuilder.api.services.login

import com.welvavex.kmp.ebuilder.api.models.login.AuthResponse
import com.welvavex.kmp.ebuilder.api.models.login.LogoutData
import com.welvavex.kmp.ebuilder.api.models.login.MfaDetails

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.Header
import de.jensklingenberg.ktorfit.http.POST
import de.jensklingenberg.ktorfit.http.Path
import de.jensklingenberg.ktorfit.http.Query

interface LoginApi {

    @POST("users/{username}/authenticate/accounts/{accountId}")
    suspend fun login(
        @Header("Authorization") authorizationHeader: String,
        @Path("username") userName: String,
        @Path("accountId") accountId: String
    ): AuthResponse


    /**
     * Unlike login, the account goes in a query parameter and the MFA code is sent as the request
     * body.
     */
    @POST("users/{userId}/validatemfacode")
    suspend fun mfaLogin(
        @Header("Authorization") authorizationHeader: String,
        @Path("userId") userId: String,
        @Query("accountId") accountId: String,
        @Body mfaCode: String
    ): MfaDetails

    @POST("users/{userID}/accounts/{accountID}/logout")
    suspend fun logout(
        @Header("Authorization") authorizationHeader: String,
        @Path("userID") userId: String,
        @Path("accountID") accountId: String,
        @Body logoutData: LogoutData
    ): Boolean
}
