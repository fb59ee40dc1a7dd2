/*
 * Declares a Ktorfit interface with one POST that sends a material ByIdsApiRequest and returns an
 * ApiResponse-wrapped list of MaterialBase, a type imported from the crew models package.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.crew.MaterialBase
import com.welvavex.kmp.cityworks.api.models.material.ByIdsApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

/**
 * API for materials operations.
 */
interface MaterialApi {

    companion object {
        const val BASE_URL = "Services/AMS/Material"
    }

    /**
     * Materials by Ids.
     *
     * POST: /Services/AMS/Material/ByIds
     */
    @POST("${BASE_URL}/ByIds")
    suspend fun byIds(@Body request: ByIdsApiRequest): ApiResponse<List<MaterialBase>>
}
