/*
 * Declares a Ktorfit client whose single suspend call POSTs a QuickViewApiRequest to
 * Projects/QuickView and decodes a list of ProjectNameDescription wrapped in ApiResponse. Ktorfit
 * generates the implementation.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.ProjectNameDescription
import com.welvavex.kmp.cityworks.api.models.projects.QuickViewApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

interface ProjectsApi {

    @POST("Services/AMS/Projects/QuickView")
    suspend fun quickView(@Body request: QuickViewApiRequest): ApiResponse<List<ProjectNameDescription>>

    companion object {
        const val BASE_URL = "Services/AMS/Projects"
    }
}
