/*
 * Declares Ktorfit calls that exchange credentials or an outside token for a CityworksToken. Each
 * is a suspend POST under BASE_URL with its request model as the body.
 */
package com.welvavex.kmp.cityworks.api.services.general

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.authentication.AuthenticateApiRequest
import com.welvavex.kmp.cityworks.api.models.authentication.AuthenticateGisTokenApiRequest
import com.welvavex.kmp.cityworks.api.models.authentication.AuthenticateTIDTokenApiRequest
import com.welvavex.kmp.cityworks.api.support.CityworksToken

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.Headers
import de.jensklingenberg.ktorfit.http.POST

interface UnAuthorizedAuthenticationApi {
    
    companion object {
        /**
         * Same prefix as AuthenticationApi, so these endpoints share its service path.
         */
        const val BASE_URL = "Services/General/Authentication"
    }

    @POST("$BASE_URL/Authenticate")
    suspend fun authenticate(@Body request: AuthenticateApiRequest): ApiResponse<CityworksToken>

    /**
     * The body goes out as JSON while the reply is asked for as plain text. Authenticate has no
     * such header override and uses the client's defaults.
     */
    @POST("$BASE_URL/AuthenticateGisToken")
    @Headers("Accept: text/plain", "Content-Type: application/json")
    suspend fun authenticateGisToken(@Body request: AuthenticateGisTokenApiRequest): ApiResponse<CityworksToken>

    @POST("$BASE_URL/AuthenticateTidToken")
    @Headers("Accept: text/plain", "Content-Type: application/json")
    suspend fun authenticateTidToken(@Body data: AuthenticateTIDTokenApiRequest): ApiResponse<CityworksToken>
}
