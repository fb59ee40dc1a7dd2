/*
 * Declares the work-order calls as suspend functions. Their annotations give the HTTP method and a
 * path relative to the Ktorfit base URL, and Ktorfit builds the implementation from them. Each
 * call that takes a parameter sends it as the request body. Most results come wrapped in
 * ApiResponse. The calls share no state and need no fixed order.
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
import com.welvavex.kmp.cityworks.api.models.workorder.SearchApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.contract.ContractBase
import com.welvavex.kmp.cityworks.api.models.workorder.create.CreateWOFromInspection
import com.welvavex.kmp.cityworks.api.models.workorder.create.CreateWOFromServiceRequest
import com.welvavex.kmp.cityworks.api.models.workorder.create.CreateWOFromWorkOrder
import com.welvavex.kmp.cityworks.api.models.workorder.create.CreateWorkOrder
import com.welvavex.kmp.cityworks.api.models.workorder.create.UpdateWorkOrder
import com.welvavex.kmp.cityworks.api.models.workorder.entities.PostWorkOrderEntity
import com.welvavex.kmp.cityworks.api.models.workorder.entities.UpdateWorkOrderEntity
import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntities
import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntity

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.GET
import de.jensklingenberg.ktorfit.http.POST

interface WorkOrderApi {
    /**
     * The reply carries only a String payload, not the work order the comments were added to.
     */
    @POST("Services/AMS/WorkOrder/AddComments")
    suspend fun addComments(@Body request: AddCommentsApiRequest): ApiResponse<String>

    @POST("Services/AMS/WorkOrder/AddEntities")
    suspend fun addEntities(@Body request: AddEntitiesApiRequest): ApiResponse<List<WorkOrderEntity>>

    /**
     * This ByIdsApiRequest comes from the workorder package. WorkOrderTemplateApi imports a
     * different ByIdsApiRequest with the same simple name, so check imports when moving code
     * between the two.
     */
    @POST("Services/AMS/WorkOrder/ByIds")
    suspend fun byIds(@Body request: ByIdsApiRequest): ApiResponse<List<WorkOrderBase>>

    /**
     * Comments, custom fields and instructions return their own response types
     * (CommentsByWorkOrderIdsApiResponse, CustomFieldsApiResponse,
     * InstructionsByWorkOrderIdsApiResponse) rather than ApiResponse, so callers read them without
     * the generic wrapper.
     */
    @POST("Services/AMS/WorkOrder/CommentsByWorkOrderIds")
    suspend fun commentsByWorkOrderIds(@Body request: CommentsByWorkOrderIdsApiRequest): CommentsByWorkOrderIdsApiResponse

    /**
     * All four create calls return a list of WorkOrderBase for a single request. They differ only
     * in request type and path.
     */
    @POST("Services/AMS/WorkOrder/Create")
    suspend fun create(@Body request: CreateWorkOrder): ApiResponse<List<WorkOrderBase>>

    @POST("Services/AMS/WorkOrder/CreateFromInspection")
    suspend fun createFromInspection(@Body request: CreateWOFromInspection): ApiResponse<List<WorkOrderBase>>

    @POST("Services/AMS/WorkOrder/CreateFromParent")
    suspend fun createFromParent(@Body request: CreateWOFromWorkOrder): ApiResponse<List<WorkOrderBase>>

    @POST("Services/AMS/WorkOrder/CreateFromServiceRequest")
    suspend fun createFromServiceRequest(@Body request: CreateWOFromServiceRequest): ApiResponse<List<WorkOrderBase>>

    @POST("Services/AMS/WorkOrder/CustomFields")
    suspend fun customFields(@Body request: CustomFieldsApiRequest): CustomFieldsApiResponse

    @POST("Services/AMS/WorkOrder/CustomFieldCategories")
    suspend fun customFieldCategories(@Body request: CustomFieldCategoriesApiRequest): ApiResponse<List<CustFieldCategoryBase>>

    @POST("Services/AMS/WorkOrder/Entities")
    suspend fun entities(@Body request: WorkOrderEntities): ApiResponse<List<WorkOrderEntity>>

    @POST("Services/AMS/WorkOrder/InstructionsByWorkOrderIds")
    suspend fun instructionsByWorkOrderIds(@Body request: InstructionsByWorkOrderIdsApiRequest): InstructionsByWorkOrderIdsApiResponse

    /**
     * Answers with a GISPoint rather than the moved work order.
     */
    @POST("Services/AMS/WorkOrder/Move")
    suspend fun move(@Body request: MoveWorkOrderApiRequest): ApiResponse<GISPoint>

    /**
     * Priorities and statuses are POST calls with no parameter, so no body is attached. Both
     * return code and description pairs.
     */
    @POST("Services/AMS/WorkOrder/Priorities")
    suspend fun priorities(): ApiResponse<List<CodeDesc>>

    /**
     * Removal takes a PostWorkOrderEntity, not the AddEntitiesApiRequest used by addEntities. It
     * answers with a list of strings rather than entities.
     */
    @POST("Services/AMS/WorkOrder/RemoveEntities")
    suspend fun removeEntities(@Body request: PostWorkOrderEntity): ApiResponse<List<String>>

    /**
     * Search returns strings, not WorkOrderBase records.
     */
    @POST("Services/AMS/WorkOrder/Search")
    suspend fun search(@Body request: SearchApiRequest): ApiResponse<List<String>>

    @POST("Services/AMS/WorkOrder/Statuses")
    suspend fun statuses(): ApiResponse<List<CodeDesc>>

    /**
     * Update answers with a single WorkOrderBase, unlike the create calls, which return a list.
     */
    @POST("Services/AMS/WorkOrder/Update")
    suspend fun update(@Body request: UpdateWorkOrder): ApiResponse<WorkOrderBase>

    @POST("Services/AMS/WorkOrder/UpdateEntity")
    suspend fun updateEntity(@Body request: UpdateWorkOrderEntity): ApiResponse<WorkOrderEntity>


    /**
     * This is the only GET call in the interface, and its last path segment is lowercase, unlike
     * every other path here.
     */
    @GET("Services/AMS/WorkOrder/contracts")
    suspend fun fetchContracts(): ApiResponse<List<ContractBase>>


    companion object {
        // This value matches the prefix written in each annotation, but the annotations repeat the
        // literal text rather than referring to it. Changing BASE_URL therefore moves no endpoint.
        const val BASE_URL = "Services/AMS/WorkOrder"
    }
}
