package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.BaseApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.ViewDataUploadFilesResult
import com.welvavex.kmp.cityworks.api.models.pll.casereldocs.CaseRelDocsByCaObjectIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casereldocs.CaseRelDocsDeleteApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casereldocs.CaseRelDocsDownloadCaRelDocsApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST
import de.jensklingenberg.ktorfit.http.Streaming

import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.statement.HttpStatement

/**
 * Case related documents service API
 */
interface CaseRelDocsApi {
    /**
     * One prefix constant per service interface, following the same pattern as the other PLL
     * services.
     */
    companion object {
        const val BASE_URL = "Services/PLL/CaseRelDocs"
    }

    /**
     * Add file(s) to a CaObject
     */
    @POST("$BASE_URL/Add")
    suspend fun add(@Body content: MultiPartFormDataContent): ApiResponse<List<ViewDataUploadFilesResult>>

    /**
     * Add a related document to a Task Object
     */
    @POST("$BASE_URL/AddTaskRelDoc")
    suspend fun addTaskRelDoc(@Body request: MultiPartFormDataContent): ApiResponse<List<ViewDataUploadFilesResult>>

    /**
     * Get file(s) for list of Case Object ids
     */
    @POST("$BASE_URL/ByCaObjectIds")
    suspend fun byCaObjectIds(@Body request: CaseRelDocsByCaObjectIdsApiRequest): ApiResponse<List<ViewDataUploadFilesResult>>

    /**
     * Delete a related case file
     */
    @POST("$BASE_URL/Delete")
    suspend fun delete(@Body request: CaseRelDocsDeleteApiRequest): BaseApiResponse

    /**
     * Download a list of case related documents
     */
    @Streaming
    @POST("$BASE_URL/DownloadCaRelDocs")
    suspend fun downloadCaRelDocs(@Body request: CaseRelDocsDownloadCaRelDocsApiRequest): HttpStatement
}
