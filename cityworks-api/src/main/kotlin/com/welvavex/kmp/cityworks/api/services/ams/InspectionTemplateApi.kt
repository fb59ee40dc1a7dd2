/*
 * Declares the inspection-template endpoints as a Ktorfit interface of stateless POST calls under
 * one base path, each sending its request as body and returning an ApiResponse-wrapped list.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.InspTempEntityBase
import com.welvavex.kmp.cityworks.api.models.InspTemplateBase
import com.welvavex.kmp.cityworks.api.models.form.template.InspTemplateQA
import com.welvavex.kmp.cityworks.api.models.inspectiontemplate.ByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.inspectiontemplate.EntityTypesApiRequest
import com.welvavex.kmp.cityworks.api.models.inspectiontemplate.QAApiRequest
import com.welvavex.kmp.cityworks.api.models.inspectiontemplate.TemplatesApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

/**
 * API for inspection template operations.
 */
interface InspectionTemplateApi {

    companion object {
        const val BASE_URL = "Services/AMS/InspectionTemplate"
    }

    /**
     * This ByIdsApiRequest is the inspectiontemplate class, a different type from the inspection
     * package's class of the same name used by InspectionApi.byIds.
     */
    @POST("${BASE_URL}/ByIds")
    suspend fun byIds(@Body request: ByIdsApiRequest): ApiResponse<List<InspTemplateBase>>

    @POST("${BASE_URL}/EntityTypes")
    suspend fun entityTypes(@Body request: EntityTypesApiRequest): ApiResponse<List<InspTempEntityBase>>

    /**
     * Returns InspTemplateQA, a template-side type distinct from the InspQuestion type returned by
     * InspectionApi.questions.
     */
    @POST("${BASE_URL}/QA")
    suspend fun qa(@Body request: QAApiRequest): ApiResponse<List<InspTemplateQA>>

    @POST("${BASE_URL}/Templates")
    suspend fun templates(@Body request: TemplatesApiRequest): ApiResponse<List<InspTemplateBase>>
}
