/*
 * Declares a Ktorfit client whose one call POSTs a ByIdsApiRequest and decodes a list of
 * ServiceRequestEntity wrapped in ApiResponse.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.servicerequest.ByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.servicerequest.entities.ServiceRequestEntity

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

interface ServiceRequestEntitiesApi {

    /**
     * The path sits under workOrderEntity rather than ServiceRequest, which matches the BASE_URL
     * below.
     */
    @POST("Services/AMS/workOrderEntity/byRequestIds")
    suspend fun getEntities(@Body request: ByIdsApiRequest): ApiResponse<List<ServiceRequestEntity>>

    companion object {
        const val BASE_URL = "Services/AMS/workOrderEntity"
    }
}
