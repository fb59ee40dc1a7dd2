/*
 * Declares the Ktorfit client interface for inspection endpoints that share one path prefix.
 * Ktorfit generates the implementation: each suspend method sends a POST, serializes its single
 * @Body argument, and decodes the reply into the declared type. Creation has several entry points
 * that differ only by the request type of the source record. The lookup calls priorities, statuses
 * and districts take no body. Every result arrives wrapped in ApiResponse, so callers read the
 * payload from that wrapper.
 */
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
import com.welvavex.kmp.cityworks.api.models.inspection.RemoveInspectionEntityPayload
import com.welvavex.kmp.cityworks.api.models.inspection.SearchApiRequest
import com.welvavex.kmp.cityworks.api.models.inspection.UpdateInspection
import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntity

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

/**
 * Each path is BASE_URL plus a fixed suffix. Because BASE_URL is a const val, the concatenation is
 * a compile-time constant, which annotation arguments require.
 */
interface InspectionApi {

    /**
     * Adds one entity per call and returns it as a WorkOrderEntity, the same entity model the work
     * order client uses for its addEntities result.
     */
    @POST(BASE_URL + "/AddEntity")
    suspend fun addEntity(@Body request: AddEntityApiRequest): ApiResponse<WorkOrderEntity>

    @POST(BASE_URL + "/Answers")
    suspend fun answers(@Body request: AnswersApiRequest): ApiResponse<List<InspectionAnswer>>

    @POST(BASE_URL + "/ByIds")
    suspend fun byIds(@Body request: ByIdsApiRequest): ApiResponse<List<InspectionBase>>

    /**
     * The four createFrom methods below return the same single InspectionBase as create and differ
     * only in the request type they send.
     */
    @POST(BASE_URL + "/Create")
    suspend fun create(@Body request: CreateInspection): ApiResponse<InspectionBase>

    @POST(BASE_URL + "/CreateFromCase")
    suspend fun createFromCase(@Body request: InspectionCreateFromCaseApiRequest): ApiResponse<InspectionBase>

    @POST(BASE_URL + "/CreateFromParent")
    suspend fun createFromParent(@Body request: CreateInspectionFromInspection): ApiResponse<InspectionBase>

    @POST(BASE_URL + "/CreateFromWorkOrder")
    suspend fun createFromWorkOrder(@Body request: CreateInspectionFromWorkOrder): ApiResponse<InspectionBase>

    @POST(BASE_URL + "/CreateFromServiceRequest")
    suspend fun createFromServiceRequest(@Body request: CreateInspectionFromServiceRequest): ApiResponse<InspectionBase>

    /**
     * Returns a GISPoint rather than the updated inspection record.
     */
    @POST(BASE_URL + "/Move")
    suspend fun move(@Body request: MoveInspectionApiRequest): ApiResponse<GISPoint>

    @POST(BASE_URL + "/Priorities")
    suspend fun priorities(): ApiResponse<List<CodeDesc>>

    /**
     * Returns bare Int values rather than inspection records, unlike byIds.
     */
    @POST(BASE_URL + "/Search")
    suspend fun search(@Body request: SearchApiRequest): ApiResponse<List<Int>>

    @POST(BASE_URL + "/Statuses")
    suspend fun statuses(): ApiResponse<List<CodeDesc>>

    @POST(BASE_URL + "/Districts")
    suspend fun districts(): ApiResponse<List<CodeDesc>>

    @POST(BASE_URL + "/Questions")
    suspend fun questions(@Body request: QuestionsApiRequest): ApiResponse<List<InspQuestion>>

    @POST(BASE_URL + "/Update")
    suspend fun update(@Body request: UpdateInspection): ApiResponse<InspectionBase>

    /**
     * Returns a map of String keys to Boolean flags rather than a list of entities or a single
     * entity.
     */
    @POST(BASE_URL+"/RemoveEntity")
    suspend fun removeEntity(@Body request: RemoveInspectionEntityPayload): ApiResponse<Map<String, Boolean>>

    companion object {
        // This prefix has no leading slash, so every path stays relative to the base URL set on
        // the Ktorfit instance. Changing it moves every endpoint in this interface.
        const val BASE_URL = "Services/AMS/Inspection"
    }
}
