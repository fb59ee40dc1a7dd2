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
import com.welvavex.kmp.cityworks.api.models.workorder.create.WorkOrderCreateFromCaseApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.entities.PostWorkOrderEntity
import com.welvavex.kmp.cityworks.api.models.workorder.entities.UpdateWorkOrderEntity
import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntities
import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntity
import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.GET
import de.jensklingenberg.ktorfit.http.POST

/**
 * Ktorfit service for AMS work orders, following the same pattern as InspectionApi. Create,
 * createFromInspection, createFromServiceRequest, createFromParent and createFromCase all return a
 * list of WorkOrderBase even when one work order is expected. Update returns a single one. Search
 * and removeEntities return lists of String, whereas InspectionApi search returns Int.
 * customFields, commentsByWorkOrderIds and instructionsByWorkOrderIds decode straight into their
 * own response types instead of ApiResponse, so callers cannot treat every result here the same
 * way. fetchContracts is the only GET, and its path segment is lowercase "contracts"; if the
 * server matches paths case-sensitively, changing that casing would alter which endpoint is hit.
 * The lookups statuses and priorities are POSTs with no body.
 */
interface WorkOrderApi {
    companion object {
        /**
         * Shared prefix for every endpoint path here. It has to be a compile-time constant so the
         * annotation string templates can use it. Without a leading slash, each path is resolved
         * against the base URL given to Ktorfit. Editing it changes all work order routes
         * together.
         */
        const val BASE_URL = "Services/AMS/WorkOrder"
    }

    /** Creates an AMS Work Order */
    @POST("$BASE_URL/Create")
    suspend fun create(
        @Body request: CreateWorkOrder
    ): ApiResponse<List<WorkOrderBase>>

    /** Updates an existing AMS Work Order */
    @POST("$BASE_URL/Update")
    suspend fun update(
        @Body request: UpdateWorkOrder
    ): ApiResponse<WorkOrderBase>

    /** Adds entities to Work Orders */
    @POST("$BASE_URL/AddEntities")
    suspend fun addEntities(
        @Body request: AddEntitiesApiRequest
    ): ApiResponse<List<WorkOrderEntity>>

    /** Updates an entity on a Work Order */
    @POST("$BASE_URL/UpdateEntity")
    suspend fun updateEntity(
        @Body request: UpdateWorkOrderEntity
    ): ApiResponse<WorkOrderEntity>

    /** Gets AMS Work Orders by IDs */
    @POST("$BASE_URL/ByIds")
    suspend fun byIds(
        @Body request: ByIdsApiRequest
    ): ApiResponse<List<WorkOrderBase>>

    /** Gets AMS Work Order Statuses */
    @POST("$BASE_URL/Statuses")
    suspend fun statuses(): ApiResponse<List<CodeDesc>>

    /** Gets AMS Work Order Priorities */
    @POST("$BASE_URL/Priorities")
    suspend fun priorities(): ApiResponse<List<CodeDesc>>

    /** Moves an AMS Work Order */
    @POST("$BASE_URL/Move")
    suspend fun move(@Body request: MoveWorkOrderApiRequest): ApiResponse<GISPoint>

    /** Search AMS Work Orders */
    @POST("$BASE_URL/Search")
    suspend fun search(@Body request: SearchApiRequest): ApiResponse<List<String>>

    /** Creates a Work Order from an Inspection. */
    @POST("$BASE_URL/CreateFromInspection")
    suspend fun createFromInspection(@Body request: CreateWOFromInspection): ApiResponse<List<WorkOrderBase>>

    /** Creates a Work Order from a Service Request. */
    @POST("$BASE_URL/CreateFromServiceRequest")
    suspend fun createFromServiceRequest(@Body request: CreateWOFromServiceRequest): ApiResponse<List<WorkOrderBase>>

    /** Creates a child Work Order that is linked to its parent. */
    @POST("$BASE_URL/CreateFromParent")
    suspend fun createFromParent(@Body request: CreateWOFromWorkOrder): ApiResponse<List<WorkOrderBase>>

    /** Creates a Work Order that is derived from a case. */
    @POST("$BASE_URL/CreateFromCase")
    suspend fun createFromCase(@Body request: WorkOrderCreateFromCaseApiRequest): ApiResponse<List<WorkOrderBase>>

    /** Removes entities from a Work Order. */
    @POST("$BASE_URL/RemoveEntities")
    suspend fun removeEntities(@Body request: PostWorkOrderEntity): ApiResponse<List<String>>

    /** Gets AMS Work Order Custom Fields */
    @POST("$BASE_URL/CustomFields")
    suspend fun customFields(@Body request: CustomFieldsApiRequest): CustomFieldsApiResponse

    /** Gets AMS Work Order Custom Field Categories */
    @POST("$BASE_URL/CustomFieldCategories")
    suspend fun customFieldCategories(@Body request: CustomFieldCategoriesApiRequest): ApiResponse<List<CustFieldCategoryBase>>

    /** Gets associated Entities with AMS Work Order */
    @POST("$BASE_URL/Entities")
    suspend fun entities(@Body request: WorkOrderEntities): ApiResponse<List<WorkOrderEntity>>

    /** Adds comments to an Work Order. */
    @POST("$BASE_URL/AddComments")
    suspend fun addComments(@Body request: AddCommentsApiRequest): ApiResponse<String>

    /** Gets the comments that are related to the Work Order IDs that has been passed in. */
    @POST("$BASE_URL/CommentsByWorkOrderIds")
    suspend fun commentsByWorkOrderIds(@Body request: CommentsByWorkOrderIdsApiRequest): CommentsByWorkOrderIdsApiResponse

    /** Gets the instructions that are related to the Work Order IDs that has been passed in. */
    @POST("$BASE_URL/InstructionsByWorkOrderIds")
    suspend fun instructionsByWorkOrderIds(@Body request: InstructionsByWorkOrderIdsApiRequest): InstructionsByWorkOrderIdsApiResponse

    /** Gets AMS Work Order contracts */
    @GET("$BASE_URL/contracts")
    suspend fun fetchContracts(): ApiResponse<List<ContractBase>>
}
