package com.welvavex.kmp.cityworks.api.services.general

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.authentication.AuthenticateApiRequest
import com.welvavex.kmp.cityworks.api.models.authentication.AuthenticateGisTokenApiRequest
import com.welvavex.kmp.cityworks.api.models.authentication.AuthenticateTIDTokenApiRequest
import com.welvavex.kmp.cityworks.api.models.authentication.Domain
import com.welvavex.kmp.cityworks.api.models.authentication.User
import com.welvavex.kmp.cityworks.api.models.authentication.UserApiRequest
import com.welvavex.kmp.cityworks.api.models.authentication.ValidateApiRequest
import com.welvavex.kmp.cityworks.api.support.CityworksToken
import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.Headers
import de.jensklingenberg.ktorfit.http.POST

/**
 * API interface for general service Authentication methods.
 */
interface AuthenticationApi {
    /**
     * Retrieve the API version.
     *
     * @return The API version response, or an error if the request failed.
     */
    @POST("${BASE_URL}/ApiVersion")
    suspend fun apiVersion(): ApiResponse<String>

    /**
     * Authenticate using a CW Rest compatible authentication string.
     *
     * @param request The authentication request object containing credentials.
     * @return The API response containing the authentication token, or an error if the request failed.
     */
    @POST("${BASE_URL}/Authenticate")
    suspend fun authenticate(@Body request: AuthenticateApiRequest): ApiResponse<CityworksToken>

    /**
     * Authenticate using a TID token.
     *
     * @param data The request object containing the TID token.
     * @return The API response containing the authentication token, or an error if the request failed.
     */
    @POST("${BASE_URL}/AuthenticateTidToken")
    // The body is sent as JSON, so the headers are set explicitly
    @Headers("Accept: text/plain", "Content-Type: application/json")
    suspend fun authenticateTidToken(@Body data: AuthenticateTIDTokenApiRequest): ApiResponse<CityworksToken>

    /**
     * Authenticate using a GIS token. Like the TID variant, it sets the Accept and Content-Type
     * headers on the request itself. Its response is read as a CityworksToken.
     */
    @POST("${BASE_URL}/AuthenticateGisToken")
    // The body is sent as JSON, so the headers are set explicitly
    @Headers("Accept: text/plain", "Content-Type: application/json")
    suspend fun authenticateGisToken(@Body request: AuthenticateGisTokenApiRequest): ApiResponse<CityworksToken>

    /**
     * Retrieve the READ ONLY server version.
     *
     * @return The API response containing the server version, or an error if the request failed.
     */
    @POST("${BASE_URL}/Version")
    suspend fun version(): ApiResponse<String>

    /**
     * Retrieve a list of domains.
     *
     * @return The API response containing the list of domains, or an error if the request failed.
     */
    @POST("${BASE_URL}/Domains")
    suspend fun domains(): ApiResponse<List<Domain>>

    /**
     * Retrieve user data for the specified request.
     *
     * @param request The user request data.
     * @return The API response containing the user data, or an error if the request failed.
     */
    @POST("${BASE_URL}/User")
    suspend fun user(@Body request: UserApiRequest): ApiResponse<User>

    /**
     * Validate the specified request.
     *
     * @param request The validation request data.
     * @return The API response containing the validation result (true if valid), or an error if the request failed.
     */
    @POST("${BASE_URL}/Validate")
    suspend fun validate(@Body request: ValidateApiRequest): ApiResponse<Boolean>

    /**
     * This prefix is read inside the endpoint annotations, so it must stay a const val. All eight
     * endpoints here use it, so editing it moves every authentication call at once. Every call
     * here is a POST, including apiVersion, version and domains, which take no body. A different
     * prefix must therefore accept POST for all of them.
     */
    companion object {
        const val BASE_URL = "Services/General/Authentication"
    }
}
