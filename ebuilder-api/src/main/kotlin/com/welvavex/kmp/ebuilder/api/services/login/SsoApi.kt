/*
 * Declares two SSO steps: exchanging a client SSO response for an AuthResponse, and a POST to a
 * caller-supplied URL that returns the raw body as text.
 */
package com.welvavex.kmp.ebuilder.api.services.login

import com.welvavex.kmp.ebuilder.api.models.login.AuthResponse

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.Header
import de.jensklingenberg.ktorfit.http.Headers
import de.jensklingenberg.ktorfit.http.POST
import de.jensklingenberg.ktorfit.http.Path
import de.jensklingenberg.ktorfit.http.Url

interface SsoApi {

    @POST("GenerateSSOToken/users/{userName}/accounts/{accountId}")
    @Headers("Content-Type: text/plain", "Accept: application/json")
    suspend fun generateSsoToken(
        @Header("Authorization") authorizationHeader: String,
        @Path("userName") userName: String,
        @Path("accountId") accountId: String,
        @Body clientSsoResponse: String
    ): AuthResponse

    @POST
    suspend fun ssoLogin(@Url url: String, @Body body: String): String
}
