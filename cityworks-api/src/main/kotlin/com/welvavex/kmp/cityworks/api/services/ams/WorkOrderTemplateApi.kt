/*
 * Declares three Ktorfit POST calls that fetch work-order templates by ids, templates by problem
 * SIDs, and template names. Each call posts its request as the body and returns an ApiResponse
 * list.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.workorder.templates.ProblemWOTemplateBase
import com.welvavex.kmp.cityworks.api.models.workorder.templates.WOTemplateBase
import com.welvavex.kmp.cityworks.api.models.workorder.templates.WOTemplateName
import com.welvavex.kmp.cityworks.api.models.workordertemplate.ByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.workordertemplate.ByProblemSidsApiRequest
import com.welvavex.kmp.cityworks.api.models.workordertemplate.TemplateNamesApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

interface WorkOrderTemplateApi {
    /**
     * This ByIdsApiRequest comes from the workordertemplate package. It is a different type from
     * the one WorkOrderApi uses, despite the same simple name.
     */
    @POST("Services/AMS/WorkOrderTemplate/ByIds")
    suspend fun byIds(@Body request: ByIdsApiRequest) : ApiResponse<List<WOTemplateBase>>

    @POST("Services/AMS/WorkOrderTemplate/ByProblemSids")
    suspend fun byProblemSids(@Body request: ByProblemSidsApiRequest) : ApiResponse<List<ProblemWOTemplateBase>>

    @POST("Services/AMS/WorkOrderTemplate/TemplateNames")
    suspend fun templateNames(@Body request: TemplateNamesApiRequest) : ApiResponse<List<WOTemplateName>>

    companion object {
        // As in WorkOrderApi, the annotations repeat this prefix literally, so editing BASE_URL
        // moves no endpoint.
        const val BASE_URL = "Services/AMS/WorkOrderTemplate"
    }
}
