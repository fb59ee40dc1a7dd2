/*
 * Declares the equipment-cost endpoints with the same shape as LaborCostApi: add, delete and fetch
 * calls for inspection, work order and request costs. Each is a stateless POST under one base path
 * with its request as body. Add and fetch calls return ApiResponse-wrapped lists of equipment cost
 * records, while delete calls return dedicated response types. Unlike LaborCostApi, it has no
 * reference-data lookups.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.costs.inspection.AddInspectionEquipmentCost
import com.welvavex.kmp.cityworks.api.models.costs.inspection.AddWorkOrderEquipmentCost
import com.welvavex.kmp.cityworks.api.models.costs.inspection.InspectionEquipmentCost
import com.welvavex.kmp.cityworks.api.models.costs.inspection.WorkOrderEquipmentCost
import com.welvavex.kmp.cityworks.api.models.costs.request.AddRequestEquipmentCost
import com.welvavex.kmp.cityworks.api.models.costs.request.RequestEquipmentCost
import com.welvavex.kmp.cityworks.api.models.equipmentcost.DeleteInspectionCostsApiRequest
import com.welvavex.kmp.cityworks.api.models.equipmentcost.DeleteInspectionCostsApiResponse
import com.welvavex.kmp.cityworks.api.models.equipmentcost.DeleteRequestCostsApiRequest
import com.welvavex.kmp.cityworks.api.models.equipmentcost.DeleteRequestCostsApiResponse
import com.welvavex.kmp.cityworks.api.models.equipmentcost.DeleteWorkOrderCostsApiRequest
import com.welvavex.kmp.cityworks.api.models.equipmentcost.DeleteWorkOrderCostsApiResponse
import com.welvavex.kmp.cityworks.api.models.equipmentcost.InspectionCostsByInspectionApiRequest
import com.welvavex.kmp.cityworks.api.models.equipmentcost.RequestCostsByRequestApiRequest
import com.welvavex.kmp.cityworks.api.models.equipmentcost.WorkOrderCostsByWorkOrderApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

/**
 * API for equipment costs operations.
 */
interface EquipmentCostApi {

    companion object {
        /**
         * The path suffixes below match LaborCostApi's, so this base segment alone decides which
         * cost kind is addressed.
         */
        const val BASE_URL = "Services/AMS/EquipmentCost"
    }

    // -----------------------------------------------------------------------
    // Inspection Costs
    // -----------------------------------------------------------------------

    @POST("${BASE_URL}/AddInspectionCosts")
    suspend fun addInspectionCosts(
        @Body request: AddInspectionEquipmentCost
    ): ApiResponse<List<InspectionEquipmentCost>>

    /**
     * DeleteInspectionCostsApiRequest and its response come from the equipmentcost package, not
     * the laborcost classes with the same names.
     */
    @POST("${BASE_URL}/DeleteInspectionCosts")
    suspend fun deleteInspectionCosts(
        @Body request: DeleteInspectionCostsApiRequest
    ): DeleteInspectionCostsApiResponse

    /**
     * This is the fetch counterpart of addInspectionCosts; both return InspectionEquipmentCost
     * lists.
     */
    @POST("${BASE_URL}/InspectionCostsByInspection")
    suspend fun inspectionCostsByInspection(
        @Body request: InspectionCostsByInspectionApiRequest
    ): ApiResponse<List<InspectionEquipmentCost>>

    // -----------------------------------------------------------------------
    // Work Order Costs
    // -----------------------------------------------------------------------

    @POST("${BASE_URL}/AddWorkOrderCosts")
    suspend fun addWorkOrderCosts(
        @Body request: AddWorkOrderEquipmentCost
    ): ApiResponse<List<WorkOrderEquipmentCost>>

    /**
     * Returns DeleteWorkOrderCostsApiResponse directly rather than inside an ApiResponse wrapper.
     */
    @POST("${BASE_URL}/DeleteWorkOrderCosts")
    suspend fun deleteWorkOrderCosts(
        @Body request: DeleteWorkOrderCostsApiRequest
    ): DeleteWorkOrderCostsApiResponse

    /**
     * Returns WorkOrderEquipmentCost, the same type as addWorkOrderCosts, so add and fetch results
     * share one model.
     */
    @POST("${BASE_URL}/WorkOrderCostsByWorkOrder")
    suspend fun workOrderCostsByWorkOrder(
        @Body request: WorkOrderCostsByWorkOrderApiRequest
    ): ApiResponse<List<WorkOrderEquipmentCost>>

    // -----------------------------------------------------------------------
    // Request Costs
    // -----------------------------------------------------------------------

    @POST("${BASE_URL}/AddRequestCosts")
    suspend fun addRequestCosts(
        @Body request: AddRequestEquipmentCost
    ): ApiResponse<List<RequestEquipmentCost>>

    @POST("${BASE_URL}/DeleteRequestCosts")
    suspend fun deleteRequestCosts(
        @Body request: DeleteRequestCostsApiRequest
    ): DeleteRequestCostsApiResponse

    /**
     * Returns RequestEquipmentCost from the costs.request package, the same type addRequestCosts
     * returns. The inspection and work-order cost types here come from costs.inspection instead.
     */
    @POST("${BASE_URL}/RequestCostsByRequest")
    suspend fun requestCostsByRequest(
        @Body request: RequestCostsByRequestApiRequest
    ): ApiResponse<List<RequestEquipmentCost>>
}
