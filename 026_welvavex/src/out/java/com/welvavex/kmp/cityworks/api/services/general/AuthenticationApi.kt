/*
 * Declares Ktorfit service methods for the authentication endpoints. Ktorfit generates the
 * implementation, turning each suspend call into a POST on a path under BASE_URL and decoding the
 * reply into ApiResponse with the declared payload type. Only user and validate send a request
 * body.
 */
package com.welvavex.kmp.cityworks.api.services.general

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.authentication.Domain
import com.welvavex.kmp.cityworks.api.models.authentication.User
import com.welvavex.kmp.cityworks.api.models.authentication.UserApiRequest
import com.welvavex.kmp.cityworks.api.models.authentication.ValidateApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

interface AuthenticationApi {
    
    companion object {
        /**
         * Relative prefix shared by every path in this interface.
         */
        const val BASE_URL = "Services/General/Authentication"
    }

    @POST("$BASE_URL/ApiVersion")
    suspend fun apiVersion(): ApiResponse<String>

    @POST("$BASE_URL/Domains")
    suspend fun domains(): ApiResponse<List<Domain>>

    @POST("$BASE_URL/User")
    suspend fun user(@Body request: UserApiRequest): ApiResponse<User>

    @POST("$BASE_URL/Validate")
    suspend fun validate(@Body request: ValidateApiRequest): ApiResponse<Boolean>

    @POST("$BASE_URL/Version")
    suspend fun version(): ApiResponse<String>
}
