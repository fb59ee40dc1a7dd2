/*
 * Declares the Ktorfit client for work order endpoints under one path prefix. Ktorfit generates
 * the implementation: each suspend method sends its @Body argument, or nothing for the lookup
 * calls, and decodes the reply. create and every createFrom variant return a list of
 * WorkOrderBase, while update returns one. Three calls decode into dedicated response types
 * instead of the ApiResponse wrapper. Entity handling is split across add, remove, list and update
 * endpoints that share the WorkOrderEntity model.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.CodeDesc
import com.welvavex.kmp.cityworks.api.models.CustFieldCategoryBase
import com.welvavex.kmp.cityworks.api.models.GISPoint
import com.welvavex.kmp.cityworks.api.models.WorkOrderBase
import com.welvavex.kmp.cityworks.api.models.workorder.AddCommentsApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.AddEntitiesApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.ByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.CommentsByWorkOrderIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.CommentsByWorkOrderIdsApiResponse
import com.welvavex.kmp.cityworks.api.models.workorder.CustomFieldCategoriesApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.CustomFieldsApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.CustomFieldsApiResponse
import com.welvavex.kmp.cityworks.api.models.workorder.InstructionsByWorkOrderIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.InstructionsByWorkOrderIdsApiResponse
import com.welvavex.kmp.cityworks.api.models.workorder.MoveWorkOrderApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.RemoveWorkOrderEntityPayload
import com.welvavex.kmp.cityworks.api.models.workorder.SearchApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.contract.ContractBase
import com.welvavex.kmp.cityworks.api.models.workorder.create.CreateWOFromInspection
import com.welvavex.kmp.cityworks.api.models.workorder.create.CreateWOFromServiceRequest
import com.welvavex.kmp.cityworks.api.models.workorder.create.CreateWOFromWorkOrder
import com.welvavex.kmp.cityworks.api.models.workorder.create.CreateWorkOrder
import com.welvavex.kmp.cityworks.api.models.workorder.create.UpdateWorkOrder
import com.welvavex.kmp.cityworks.api.models.workorder.create.WorkOrderCreateFromCaseApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.entities.UpdateWorkOrderEntity
import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntities
import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntity

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.GET
import de.jensklingenberg.ktorfit.http.POST

interface WorkOrderApi {

    /**
     * The result is an ApiResponse carrying a String, not the comment records.
     */
    @POST(BASE_URL + "/AddComments")
    suspend fun addComments(@Body request: AddCommentsApiRequest): ApiResponse<String>

    @POST(BASE_URL + "/AddEntities")
    suspend fun addEntities(@Body request: AddEntitiesApiRequest): ApiResponse<List<WorkOrderEntity>>

    /**
     * Returns a list of String values; the inspection client's removeEntity instead returns a map
     * of Boolean flags.
     */
    @POST(BASE_URL + "/RemoveEntities")
    suspend fun removeEntities(@Body request: RemoveWorkOrderEntityPayload): ApiResponse<List<String>>

    @POST(BASE_URL + "/ByIds")
    suspend fun byIds(@Body request: ByIdsApiRequest): ApiResponse<List<WorkOrderBase>>

    /**
     * Decodes straight into CommentsByWorkOrderIdsApiResponse with no ApiResponse wrapper.
     * customFields and instructionsByWorkOrderIds follow the same pattern, so callers must read
     * those types rather than an ApiResponse.
     */
    @POST(BASE_URL + "/CommentsByWorkOrderIds")
    suspend fun commentsByWorkOrderIds(@Body request: CommentsByWorkOrderIdsApiRequest): CommentsByWorkOrderIdsApiResponse

    /**
     * Returns a list even for a single create request, and each createFrom variant below does the
     * same, unlike the single InspectionBase returned by the inspection client.
     */
    @POST(BASE_URL + "/Create")
    suspend fun create(@Body request: CreateWorkOrder): ApiResponse<List<WorkOrderBase>>

    @POST(BASE_URL + "/CreateFromCase")
    suspend fun createFromCase(@Body request: WorkOrderCreateFromCaseApiRequest): ApiResponse<List<WorkOrderBase>>

    @POST(BASE_URL + "/CreateFromInspection")
    suspend fun createFromInspection(@Body request: CreateWOFromInspection): ApiResponse<List<WorkOrderBase>>

    @POST(BASE_URL + "/CreateFromParent")
    suspend fun createFromParent(@Body request: CreateWOFromWorkOrder): ApiResponse<List<WorkOrderBase>>

    @POST(BASE_URL + "/CreateFromServiceRequest")
    suspend fun createFromServiceRequest(@Body request: CreateWOFromServiceRequest): ApiResponse<List<WorkOrderBase>>

    @POST(BASE_URL + "/CustomFields")
    suspend fun customFields(@Body request: CustomFieldsApiRequest): CustomFieldsApiResponse

    @POST(BASE_URL + "/CustomFieldCategories")
    suspend fun customFieldCategories(@Body request: CustomFieldCategoriesApiRequest): ApiResponse<List<CustFieldCategoryBase>>

    /**
     * Sends a WorkOrderEntities body and returns the matching entities as a list of
     * WorkOrderEntity.
     */
    @POST(BASE_URL + "/Entities")
    suspend fun entities(@Body request: WorkOrderEntities): ApiResponse<List<WorkOrderEntity>>

    @POST(BASE_URL + "/InstructionsByWorkOrderIds")
    suspend fun instructionsByWorkOrderIds(@Body request: InstructionsByWorkOrderIdsApiRequest): InstructionsByWorkOrderIdsApiResponse

    /**
     * Returns a GISPoint rather than the updated work order.
     */
    @POST(BASE_URL + "/Move")
    suspend fun move(@Body request: MoveWorkOrderApiRequest): ApiResponse<GISPoint>

    @POST(BASE_URL + "/Priorities")
    suspend fun priorities(): ApiResponse<List<CodeDesc>>

    /**
     * Returns a list of String values, whereas the inspection and service request searches return
     * lists of Int.
     */
    @POST(BASE_URL + "/Search")
    suspend fun search(@Body request: SearchApiRequest): ApiResponse<List<String>>

    @POST(BASE_URL + "/Statuses")
    suspend fun statuses(): ApiResponse<List<CodeDesc>>

    /**
     * Returns a single WorkOrderBase, in contrast to the list returned by the create methods.
     */
    @POST(BASE_URL + "/Update")
    suspend fun update(@Body request: UpdateWorkOrder): ApiResponse<WorkOrderBase>

    /**
     * Updates one entity per call and returns it as a single WorkOrderEntity.
     */
    @POST(BASE_URL + "/UpdateEntity")
    suspend fun updateEntity(@Body request: UpdateWorkOrderEntity): ApiResponse<WorkOrderEntity>

    /**
     * This is the only GET in this interface, and its suffix is written in lower case, unlike the
     * other suffixes.
     */
    @GET(BASE_URL + "/contracts")
    suspend fun fetchContracts(): ApiResponse<List<ContractBase>>

    companion object {
        // This prefix has no leading slash, so paths resolve relative to the base URL of the
        // Ktorfit instance. Every endpoint above is built from it at compile time.
        const val BASE_URL = "Services/AMS/WorkOrder"
    }
}
