/*
 * Declares a Ktorfit client with three Security calls, one each for inspections, service requests
 * and work orders. Each call POSTs its own request type and decodes an ApiResponse holding a list
 * of the matching security model. The calls share no state and need no particular order.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.security.InspectionSecurity
import com.welvavex.kmp.cityworks.api.models.security.InspectionsApiRequest
import com.welvavex.kmp.cityworks.api.models.security.ServiceRequestSecurity
import com.welvavex.kmp.cityworks.api.models.security.ServiceRequestsApiRequest
import com.welvavex.kmp.cityworks.api.models.security.WorkOrderSecurity
import com.welvavex.kmp.cityworks.api.models.security.WorkOrdersApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

interface SecurityApi {

    @POST("Services/AMS/Security/Inspections")
    suspend fun inspections(@Body request: InspectionsApiRequest): ApiResponse<List<InspectionSecurity>>

    @POST("Services/AMS/Security/ServiceRequests")
    suspend fun serviceRequests(@Body request: ServiceRequestsApiRequest): ApiResponse<List<ServiceRequestSecurity>>

    @POST("Services/AMS/Security/WorkOrders")
    suspend fun workOrders(@Body request: WorkOrdersApiRequest): ApiResponse<List<WorkOrderSecurity>>

    companion object {
        // The paths above are written out in full, so editing this value changes no request.
        const val BASE_URL = "Services/AMS/Security"
    }
}
