/*
 * Declares a Ktorfit client for ServiceRequestTemplate, where byIds and templates both decode
 * lists of ProblemLeafBase and qa decodes ProblemQA entries. Its ByIdsApiRequest comes from the
 * servicerequesttemplate models package, not the servicerequest package used by ServiceRequestApi.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.ProblemLeafBase
import com.welvavex.kmp.cityworks.api.models.ProblemQA
import com.welvavex.kmp.cityworks.api.models.servicerequesttemplate.ByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.servicerequesttemplate.QAApiRequest
import com.welvavex.kmp.cityworks.api.models.servicerequesttemplate.TemplatesApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

interface ServiceRequestTemplateApi {

    @POST("Services/AMS/ServiceRequestTemplate/ByIds")
    suspend fun byIds(@Body request: ByIdsApiRequest): ApiResponse<List<ProblemLeafBase>>

    /**
     * The list inside ApiResponse is nullable, so a reply may carry no list at all rather than an
     * empty one.
     */
    @POST("Services/AMS/ServiceRequestTemplate/QA")
    suspend fun qa(@Body request: QAApiRequest): ApiResponse<List<ProblemQA>?>

    @POST("Services/AMS/ServiceRequestTemplate/Templates")
    suspend fun templates(@Body request: TemplatesApiRequest): ApiResponse<List<ProblemLeafBase>>

    companion object {
        const val BASE_URL = "Services/AMS/ServiceRequestTemplate"
    }
}
