/*
 * Declares the labor-cost endpoints as a Ktorfit interface, grouped into reference lookups and
 * three parallel sets of add, delete and fetch calls for inspections, work orders and requests.
 * Each call is a stateless POST under one base path with the request as body. Add and fetch calls
 * return ApiResponse-wrapped lists of the matching cost type, while delete calls return their own
 * response types without that wrapper. No call order is enforced here.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.costs.inspection.AddInspectionLaborCost
import com.welvavex.kmp.cityworks.api.models.costs.inspection.AddRequestLaborCost
import com.welvavex.kmp.cityworks.api.models.costs.inspection.AddWorkOrderLaborCost
import com.welvavex.kmp.cityworks.api.models.costs.inspection.CostCode
import com.welvavex.kmp.cityworks.api.models.costs.inspection.InspectionLaborCost
import com.welvavex.kmp.cityworks.api.models.costs.inspection.JobCode
import com.welvavex.kmp.cityworks.api.models.costs.inspection.RequestLaborCost
import com.welvavex.kmp.cityworks.api.models.costs.inspection.WorkOrderLaborCost
import com.welvavex.kmp.cityworks.api.models.laborcost.CostCodesApiRequest
import com.welvavex.kmp.cityworks.api.models.laborcost.DeleteInspectionCostsApiRequest
import com.welvavex.kmp.cityworks.api.models.laborcost.DeleteInspectionCostsApiResponse
import com.welvavex.kmp.cityworks.api.models.laborcost.DeleteRequestCostsApiRequest
import com.welvavex.kmp.cityworks.api.models.laborcost.DeleteRequestCostsApiResponse
import com.welvavex.kmp.cityworks.api.models.laborcost.DeleteWorkOrderCostsApiRequest
import com.welvavex.kmp.cityworks.api.models.laborcost.DeleteWorkOrderCostsApiResponse
import com.welvavex.kmp.cityworks.api.models.laborcost.InspectionCostsByInspectionApiRequest
import com.welvavex.kmp.cityworks.api.models.laborcost.RequestCostsByRequestsApiRequest
import com.welvavex.kmp.cityworks.api.models.laborcost.WorkOrderCostsByWorkOrderApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

/**
 * API for labor costs operations.
 */
interface LaborCostApi {

    companion object {
        /**
         * As in the other service interfaces, this constant feeds the annotation strings, so it
         * must stay a compile-time constant.
         */
        const val BASE_URL = "Services/AMS/LaborCost"
    }

    // -----------------------------------------------------------------------
    // Reference Data
    // -----------------------------------------------------------------------

    @POST("${BASE_URL}/CostCodes")
    suspend fun costCodes(@Body request: CostCodesApiRequest): ApiResponse<List<CostCode>>

    /**
     * Takes no body, unlike costCodes, which needs a CostCodesApiRequest.
     */
    @POST("${BASE_URL}/JobCodes")
    suspend fun jobCodes(): ApiResponse<List<JobCode>>

    // -----------------------------------------------------------------------
    // Inspection Costs
    // -----------------------------------------------------------------------

    @POST("${BASE_URL}/AddInspectionCosts")
    suspend fun addInspectionCosts(
        @Body request: AddInspectionLaborCost
    ): ApiResponse<List<InspectionLaborCost>>

    /**
     * The delete request and response types are imported from the laborcost package.
     * EquipmentCostApi and MaterialCostApi use classes with the same simple names from their own
     * packages, so imports must not be mixed when editing.
     */
    @POST("${BASE_URL}/DeleteInspectionCosts")
    suspend fun deleteInspectionCosts(
        @Body request: DeleteInspectionCostsApiRequest
    ): DeleteInspectionCostsApiResponse

    /**
     * Returns the same InspectionLaborCost type as addInspectionCosts, so results from adding and
     * fetching can be handled by one code path.
     */
    @POST("${BASE_URL}/InspectionCostsByInspection")
    suspend fun inspectionCostsByInspection(
        @Body request: InspectionCostsByInspectionApiRequest
    ): ApiResponse<List<InspectionLaborCost>>

    // -----------------------------------------------------------------------
    // Work Order Costs
    // -----------------------------------------------------------------------

    @POST("${BASE_URL}/AddWorkOrderCosts")
    suspend fun addWorkOrderCosts(
        @Body request: AddWorkOrderLaborCost
    ): ApiResponse<List<WorkOrderLaborCost>>

    /**
     * Like deleteInspectionCosts, the result is not an ApiResponse, so code written against that
     * wrapper does not apply to it.
     */
    @POST("${BASE_URL}/DeleteWorkOrderCosts")
    suspend fun deleteWorkOrderCosts(
        @Body request: DeleteWorkOrderCostsApiRequest
    ): DeleteWorkOrderCostsApiResponse

    @POST("${BASE_URL}/WorkOrderCostsByWorkOrder")
    suspend fun workOrderCostsByWorkOrder(
        @Body request: WorkOrderCostsByWorkOrderApiRequest
    ): ApiResponse<List<WorkOrderLaborCost>>

    // -----------------------------------------------------------------------
    // Request Costs
    // -----------------------------------------------------------------------

    @POST("${BASE_URL}/AddRequestCosts")
    suspend fun addRequestCosts(
        @Body request: AddRequestLaborCost
    ): ApiResponse<List<RequestLaborCost>>

    @POST("${BASE_URL}/DeleteRequestCosts")
    suspend fun deleteRequestCosts(
        @Body request: DeleteRequestCostsApiRequest
    ): DeleteRequestCostsApiResponse

    /**
     * The request class is named RequestCostsByRequestsApiRequest while the path segment is
     * RequestCostsByRequest. The path string, not the class name, decides the endpoint that is
     * called.
     */
    @POST("${BASE_URL}/RequestCostsByRequest")
    suspend fun requestCostsByRequest(
        @Body request: RequestCostsByRequestsApiRequest
    ): ApiResponse<List<RequestLaborCost>>
}
