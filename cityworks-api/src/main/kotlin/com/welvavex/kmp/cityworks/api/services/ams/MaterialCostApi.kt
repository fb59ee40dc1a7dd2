/*
 * Declares the material-cost endpoints as a Ktorfit interface covering only work-order costs: add,
 * delete and fetch, each a stateless POST under one base path with the request as body. Add and
 * fetch return ApiResponse-wrapped WorkOrderMaterialCost lists.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.costs.inspection.AddWorkOrderMaterialCost
import com.welvavex.kmp.cityworks.api.models.costs.inspection.WorkOrderMaterialCost
import com.welvavex.kmp.cityworks.api.models.materialcost.DeleteWorkOrderCostsApiRequest
import com.welvavex.kmp.cityworks.api.models.materialcost.DeleteWorkOrderCostsApiResponse
import com.welvavex.kmp.cityworks.api.models.materialcost.WorkOrderCostsByWorkOrderApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

/**
 * API for material costs operations.
 */
interface MaterialCostApi {

    companion object {
        const val BASE_URL = "Services/AMS/MaterialCost"
    }

    @POST("${BASE_URL}/AddWorkOrderCosts")
    suspend fun addWorkOrderCosts(
        @Body request: AddWorkOrderMaterialCost
    ): ApiResponse<List<WorkOrderMaterialCost>>

    /**
     * The delete types come from the materialcost package. Like the labor and equipment delete
     * calls, the response is not wrapped in ApiResponse.
     */
    @POST("${BASE_URL}/DeleteWorkOrderCosts")
    suspend fun deleteWorkOrderCosts(
        @Body request: DeleteWorkOrderCostsApiRequest
    ): DeleteWorkOrderCostsApiResponse

    @POST("${BASE_URL}/WorkOrderCostsByWorkOrder")
    suspend fun workOrderCostsByWorkOrder(
        @Body request: WorkOrderCostsByWorkOrderApiRequest
    ): ApiResponse<List<WorkOrderMaterialCost>>
}
