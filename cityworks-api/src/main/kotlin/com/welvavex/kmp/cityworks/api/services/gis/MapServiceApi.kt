/*
 * Declares the two MapService POST endpoints that _MapServiceApiImpl turns into HTTP calls; both
 * return an ApiResponse wrapping a list of SimpleGisServiceInfo.
 */
package com.welvavex.kmp.cityworks.api.services.gis

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.MapServiceConfiguration
import com.welvavex.kmp.cityworks.api.models.SimpleGisServiceInfo
import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

interface MapServiceApi {
    companion object {
        /**
         * A relative path prefix for both endpoints, so Ktorfit's base URL goes in front of it.
         */
        const val BASE_URL = "Services/GIS/MapService"
    }

    @POST("$BASE_URL/Configuration")
    suspend fun configuration(
        @Body request: MapServiceConfiguration
    ): ApiResponse<List<SimpleGisServiceInfo>>

    @POST("$BASE_URL/User")
    suspend fun user(): ApiResponse<List<SimpleGisServiceInfo>>
}
