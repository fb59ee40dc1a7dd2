/*
 * Declares a Ktorfit interface with a single POST that sends an AllLayersRequest body to the Gis
 * AllLayers endpoint and returns the layers as an ApiResponse-wrapped list of GISLayer.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.AllLayersRequest
import com.welvavex.kmp.cityworks.api.models.GISLayer

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

/**
 * API for GIS operations.
 */
interface GISApi {

    companion object {
        const val BASE_URL = "Services/AMS/Gis"
    }

    /**
     * All GIS layers.
     *
     * POST: /Services/AMS/Gis/AllLayers
     */
    @POST("${BASE_URL}/AllLayers")
    suspend fun allLayers(@Body request: AllLayersRequest): ApiResponse<List<GISLayer>>
}
