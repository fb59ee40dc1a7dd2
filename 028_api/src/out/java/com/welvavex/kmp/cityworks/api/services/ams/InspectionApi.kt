package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.CodeDesc
import com.welvavex.kmp.cityworks.api.models.GISPoint
import com.welvavex.kmp.cityworks.api.models.InspectionBase
import com.welvavex.kmp.cityworks.api.models.form.InspQuestion
import com.welvavex.kmp.cityworks.api.models.form.InspectionAnswer
import com.welvavex.kmp.cityworks.api.models.inspection.AddEntityApiRequest
import com.welvavex.kmp.cityworks.api.models.inspection.AnswersApiRequest
import com.welvavex.kmp.cityworks.api.models.inspection.ByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.inspection.CreateInspection
import com.welvavex.kmp.cityworks.api.models.inspection.CreateInspectionFromInspection
import com.welvavex.kmp.cityworks.api.models.inspection.CreateInspectionFromServiceRequest
import com.welvavex.kmp.cityworks.api.models.inspection.CreateInspectionFromWorkOrder
import com.welvavex.kmp.cityworks.api.models.inspection.InspectionCreateFromCaseApiRequest
import com.welvavex.kmp.cityworks.api.models.inspection.MoveInspectionApiRequest
import com.welvavex.kmp.cityworks.api.models.inspection.QuestionsApiRequest
import com.welvavex.kmp.cityworks.api.models.inspection.SearchApiRequest
import com.welvavex.kmp.cityworks.api.models.inspection.UpdateInspection
import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntity
import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

/**
 * Ktorfit service for AMS inspections: each suspend function sends one request to the path in its
 * annotation and decodes the body into the declared return type. Every call here is a POST, even
 * the lookups (priorities, statuses, districts) that take no body. The create variants each return
 * a single InspectionBase, unlike the work order create calls, which return a list. Search yields
 * a list of Int rather than full inspections.
 */
interface InspectionApi {
    companion object {
        const val BASE_URL = "Services/AMS/Inspection"
    }

    /** Creates an AMS Inspection */
    @POST("$BASE_URL/Create")
    suspend fun create(
        @Body request: CreateInspection
    ): ApiResponse<InspectionBase>

    /** Updates an existing AMS Inspection */
    @POST("$BASE_URL/Update")
    suspend fun update(
        @Body request: UpdateInspection
    ): ApiResponse<InspectionBase>

    /** Gets AMS Inspections by IDs */
    @POST("$BASE_URL/ByIds")
    suspend fun byIds(
        @Body request: ByIdsApiRequest
    ): ApiResponse<List<InspectionBase>>

    /** Searches AMS Inspections */
    @POST("$BASE_URL/Search")
    suspend fun search(
        @Body request: SearchApiRequest
    ): ApiResponse<List<Int>>

    /** Gets AMS Inspection Priorities */
    @POST("$BASE_URL/Priorities")
    suspend fun priorities(): ApiResponse<List<CodeDesc>>

    /** Gets AMS Inspection Statuses */
    @POST("$BASE_URL/Statuses")
    suspend fun statuses(): ApiResponse<List<CodeDesc>>

    /** Gets AMS Inspection Districts */
    @POST("$BASE_URL/Districts")
    suspend fun districts(): ApiResponse<List<CodeDesc>>

    /** Gets AMS Inspection Form Questions on an Inspection. */
    @POST("$BASE_URL/Questions")
    suspend fun questions(@Body request: QuestionsApiRequest): ApiResponse<List<InspQuestion>>

    /** Gets the answers for the questions on an AMS Inspection. */
    @POST("$BASE_URL/Answers")
    suspend fun answers(@Body request: AnswersApiRequest): ApiResponse<List<InspectionAnswer>>

    /** Adds an entity to an AMS Inspection. */
    @POST("$BASE_URL/AddEntity")
    suspend fun addEntity(@Body request: AddEntityApiRequest): ApiResponse<WorkOrderEntity>

    /** Creates an Inspection from a Service Request. */
    @POST("$BASE_URL/CreateFromServiceRequest")
    suspend fun createFromServiceRequest(
        @Body request: CreateInspectionFromServiceRequest
    ): ApiResponse<InspectionBase>

    /** Creates an Inspection that is derived from a case. */
    @POST("$BASE_URL/CreateFromCase")
    suspend fun createFromCase(
        @Body request: InspectionCreateFromCaseApiRequest
    ): ApiResponse<InspectionBase>

    /** Moves an Inspection. */
    @POST("$BASE_URL/Move")
    suspend fun move(@Body request: MoveInspectionApiRequest): ApiResponse<GISPoint>

    /** Creates a Child Inspection that is linked to its parent. */
    @POST("$BASE_URL/CreateFromParent")
    suspend fun createFromParent(@Body request: CreateInspectionFromInspection): ApiResponse<InspectionBase>

    /** Creates an Inspection from a work order. */
    @POST("$BASE_URL/CreateFromWorkOrder")
    suspend fun createFromWorkOrder(@Body request: CreateInspectionFromWorkOrder): ApiResponse<InspectionBase>
}
