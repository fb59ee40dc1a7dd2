/*
 * Declares the labor-cost endpoints as a Ktorfit interface. Ktorfit generates the implementation,
 * sends each @Body argument as the serialized POST body, and joins each path to the client's base
 * URL. Every call suspends until its response is decoded. Add and lookup calls return the affected
 * costs or codes wrapped in ApiResponse. The three delete calls return their own response types
 * instead.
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
import com.welvavex.kmp.cityworks.api.models.laborcost.JobCodesApiRequest
import com.welvavex.kmp.cityworks.api.models.laborcost.RequestCostsByRequestsApiRequest
import com.welvavex.kmp.cityworks.api.models.laborcost.WorkOrderCostsByWorkOrderApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

interface LaborCostApi {

    companion object {
        const val BASE_URL = "Services/AMS/LaborCost"
    }

    /**
     * The result is a list, so one add request can return several cost rows. The request and work
     * order variants below have the same shape.
     */
    @POST("$BASE_URL/AddInspectionCosts")
    suspend fun addInspectionCosts(@Body request: AddInspectionLaborCost): ApiResponse<List<InspectionLaborCost>>

    @POST("$BASE_URL/AddRequestCosts")
    suspend fun addRequestCosts(@Body request: AddRequestLaborCost): ApiResponse<List<RequestLaborCost>>

    @POST("$BASE_URL/AddWorkOrderCosts")
    suspend fun addWorkOrderCosts(@Body request: AddWorkOrderLaborCost): ApiResponse<List<WorkOrderLaborCost>>

    /**
     * Lookups also use POST with a request body, so the filter travels in CostCodesApiRequest and
     * not in the URL.
     */
    @POST("$BASE_URL/CostCodes")
    suspend fun costCodes(@Body request: CostCodesApiRequest): ApiResponse<List<CostCode>>

    /**
     * Unlike the add calls, this result is not wrapped in ApiResponse. The delete response types
     * are decoded directly, so callers handle them apart from the wrapped calls.
     */
    @POST("$BASE_URL/DeleteInspectionCosts")
    suspend fun deleteInspectionCosts(@Body request: DeleteInspectionCostsApiRequest): DeleteInspectionCostsApiResponse

    @POST("$BASE_URL/DeleteRequestCosts")
    suspend fun deleteRequestCosts(@Body request: DeleteRequestCostsApiRequest): DeleteRequestCostsApiResponse

    @POST("$BASE_URL/DeleteWorkOrderCosts")
    suspend fun deleteWorkOrderCosts(@Body request: DeleteWorkOrderCostsApiRequest): DeleteWorkOrderCostsApiResponse

    /**
     * Fetch calls reuse the element types returned by the matching add calls, so added and fetched
     * costs decode the same way.
     */
    @POST("$BASE_URL/InspectionCostsByInspection")
    suspend fun inspectionCostsByInspection(@Body request: InspectionCostsByInspectionApiRequest): ApiResponse<List<InspectionLaborCost>>

    @POST("$BASE_URL/JobCodes")
    suspend fun jobCodes(@Body request: JobCodesApiRequest): ApiResponse<List<JobCode>>

    /**
     * The path is the singular RequestCostsByRequest while the body type is
     * RequestCostsByRequestsApiRequest. The path string, not the type name, decides which endpoint
     * is hit.
     */
    @POST("$BASE_URL/RequestCostsByRequest")
    suspend fun requestCostsByRequest(@Body request: RequestCostsByRequestsApiRequest): ApiResponse<List<RequestLaborCost>>

    /**
     * This returns the same WorkOrderLaborCost list type as addWorkOrderCosts.
     */
    @POST("$BASE_URL/WorkOrderCostsByWorkOrder")
    suspend fun workOrderCostsByWorkOrder(@Body request: WorkOrderCostsByWorkOrderApiRequest): ApiResponse<List<WorkOrderLaborCost>>
}
