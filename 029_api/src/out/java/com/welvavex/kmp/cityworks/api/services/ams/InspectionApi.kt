/*
 * Declares the inspection endpoints as a Ktorfit service interface. Each suspend method maps to
 * one POST under the shared base path, sends its request object as the serialized body, and
 * returns the decoded payload wrapped in ApiResponse. The methods hold no state and enforce no
 * call order among themselves, so any sequence, such as creating an inspection and later updating
 * or moving it, is up to the caller.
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
import com.welvavex.kmp.cityworks.api.models.inspection.MoveInspectionApiRequest
import com.welvavex.kmp.cityworks.api.models.inspection.QuestionsApiRequest
import com.welvavex.kmp.cityworks.api.models.inspection.SearchApiRequest
import com.welvavex.kmp.cityworks.api.models.inspection.UpdateInspection
import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntity

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

/**
 * API for inspections (field checks) operations.
 */
interface InspectionApi {

    companion object {
        /**
         * Kept const because annotation arguments must be compile-time constants. It has no
         * leading slash, so each path is appended to the base URL the Ktorfit client is configured
         * with.
         */
        const val BASE_URL = "Services/AMS/Inspection"
    }

    @POST("${BASE_URL}/AddEntity")
    suspend fun addEntity(@Body request: AddEntityApiRequest): ApiResponse<WorkOrderEntity>

    @POST("${BASE_URL}/Answers")
    suspend fun answers(@Body request: AnswersApiRequest): ApiResponse<List<InspectionAnswer>>

    @POST("${BASE_URL}/ByIds")
    suspend fun byIds(@Body request: ByIdsApiRequest): ApiResponse<List<InspectionBase>>

    @POST("${BASE_URL}/Create")
    suspend fun create(@Body request: CreateInspection): ApiResponse<InspectionBase>

    /**
     * The three createFrom variants hit different endpoints and each takes its own request type,
     * so the kind of parent is picked by which method is called, not by a field in a shared
     * request.
     */
    @POST("${BASE_URL}/CreateFromParent")
    suspend fun createFromParent(@Body request: CreateInspectionFromInspection): ApiResponse<InspectionBase>

    @POST("${BASE_URL}/CreateFromWorkOrder")
    suspend fun createFromWorkOrder(@Body request: CreateInspectionFromWorkOrder): ApiResponse<InspectionBase>

    @POST("${BASE_URL}/CreateFromServiceRequest")
    suspend fun createFromServiceRequest(@Body request: CreateInspectionFromServiceRequest): ApiResponse<InspectionBase>

    @POST("${BASE_URL}/Move")
    suspend fun move(@Body request: MoveInspectionApiRequest): ApiResponse<com.welvavex.kmp.cityworks.api.models.GISPoint>

    /**
     * Priorities, statuses and districts send no body and return code/description lists.
     */
    @POST("${BASE_URL}/Priorities")
    suspend fun priorities(): ApiResponse<List<CodeDesc>>

    /**
     * Returns only Int values rather than InspectionBase records.
     */
    @POST("${BASE_URL}/Search")
    suspend fun search(@Body request: SearchApiRequest): ApiResponse<List<Int>>

    @POST("${BASE_URL}/Statuses")
    suspend fun statuses(): ApiResponse<List<CodeDesc>>

    @POST("${BASE_URL}/Districts")
    suspend fun districts(): ApiResponse<List<CodeDesc>>

    @POST("${BASE_URL}/Questions")
    suspend fun questions(@Body request: QuestionsApiRequest): ApiResponse<List<InspQuestion>>

    @POST("${BASE_URL}/Update")
    suspend fun update(@Body request: UpdateInspection): ApiResponse<InspectionBase>
}
