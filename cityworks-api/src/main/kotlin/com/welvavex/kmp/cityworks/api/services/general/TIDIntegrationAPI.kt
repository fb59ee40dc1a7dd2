/*
 * Declares two Ktorfit POST endpoints under the GIS service path: one looks up a TID integration
 * name and returns it as a String, the other lists GIS integration assignments.
 */
package com.welvavex.kmp.cityworks.api.services.general

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.GisIntegrationAssignment
import com.welvavex.kmp.cityworks.api.models.authentication.GISIntegrationRequest
import com.welvavex.kmp.cityworks.api.models.authentication.TIDIntegrationNameApiRequest
import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.Header
import de.jensklingenberg.ktorfit.http.Headers
import de.jensklingenberg.ktorfit.http.POST

interface TIDIntegrationAPI {

    @POST("$BASE_URL/oauth2/tidintegrationname")
    suspend fun tidIntegrationName(@Body request: TIDIntegrationNameApiRequest):
            ApiResponse<String>


    /**
     * The caller supplies the Authorization header value on each call, so this interface never
     * stores it; the body is declared as JSON.
     */
    @POST("$BASE_URL/GisIntegration/Assignments")
    @Headers("Content-Type: application/json")
    suspend fun fetchGisIntegrations(
        @Body request: GISIntegrationRequest,
        @Header("Authorization") authorizationHeader: String
    ): ApiResponse<List<GisIntegrationAssignment>>

    companion object {
        const val BASE_URL = "Services/GIS"
    }

}
