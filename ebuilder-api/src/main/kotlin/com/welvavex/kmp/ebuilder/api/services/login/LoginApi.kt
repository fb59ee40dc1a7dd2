/*
 * Declares the account login endpoints as a Ktorfit interface. Each suspend method is one POST
 * whose path segments, query, headers and body come from its annotated parameters, and whose
 * response is converted to the declared return type.
 */
package com.welvavex.kmp.ebuilder.api.services.login

import com.welvavex.kmp.ebuilder.api.models.login.AuthResponse
import com.welvavex.kmp.ebuilder.api.models.login.LogoutData
import com.welvavex.kmp.ebuilder.api.models.login.MfaDetails
import com.welvavex.kmp.ebuilder.api.models.login.SSOLoginData
import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.Header
import de.jensklingenberg.ktorfit.http.POST
import de.jensklingenberg.ktorfit.http.Path
import de.jensklingenberg.ktorfit.http.Query

interface LoginApi {
    /**
     * Credentials travel only in the Authorization header. This request has no body.
     */
    @POST ("users/{username}/authenticate/accounts/{accountId}")
    suspend fun login(
        @Header("Authorization")  authorizationHeader: String,
        @Path("username") userName: String,
        @Path("accountId") accountId: String): AuthResponse

    /**
     * This call takes no Authorization header. The jwt and agent in SSOLoginData form its
     * serialized body.
     */
    @POST ("AuthenticateSsoOauth/accounts/{accountId}")
    suspend fun ssoLogin(
        @Path("accountId") accountId: String,
        @Body ssoLoginData: SSOLoginData): AuthResponse

    /**
     * The userId goes into the path, while accountId is sent as a query parameter. The MFA code is
     * the raw body.
     */
    @POST ("users/{userId}/validatemfacode")
    suspend fun mfaLogin(
        @Header("Authorization")  authorizationHeader: String,
        @Path("userId") userId: String,
        @Query("accountId") accountId: String,
        @Body mfaCode: String): MfaDetails

    /**
     * The reply body is converted to a Boolean.
     */
    @POST ("users/{userID}/accounts/{accountID}/logout")
    suspend fun logout(
        @Header("Authorization")  authorizationHeader: String,
        @Path("userID") userId: String,
        @Path("accountID") accountId: String,
        @Body logoutData: LogoutData): Boolean

}
