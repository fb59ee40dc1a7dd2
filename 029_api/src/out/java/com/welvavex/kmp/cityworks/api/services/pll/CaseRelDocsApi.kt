/*
 * Declares Ktorfit calls for documents attached to PLL cases, using three body and response
 * shapes. byCaObjectIds and delete send serialized request objects. add and addTaskRelDoc send a
 * MultiPartFormDataContent that the caller builds with the file parts, and both return the list of
 * ViewDataUploadFilesResult. delete returns a plain BaseApiResponse with no typed payload.
 * download is marked @Streaming and hands back the unread HttpStatement, so the caller must
 * execute that statement and read the file bytes inside that execution.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.BaseApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.ViewDataUploadFilesResult
import com.welvavex.kmp.cityworks.api.models.pll.casereldocs.CaseRelDocsByCaObjectIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casereldocs.CaseRelDocsDeleteApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casereldocs.CaseRelDocsDownloadApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST
import de.jensklingenberg.ktorfit.http.Streaming

import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.statement.HttpStatement

/**
 * Ktorfit declaration for the PLL Case Rel Docs service.
 */
interface CaseRelDocsApi {
    /**
     * Calls POST `Services/PLL/CaseRelDocs/ByCaObjectIds`.
     */
    @POST("Services/PLL/CaseRelDocs/ByCaObjectIds")
    suspend fun byCaObjectIds(@Body request: CaseRelDocsByCaObjectIdsApiRequest): ApiResponse<List<ViewDataUploadFilesResult>>

    /**
     * Calls POST `Services/PLL/CaseRelDocs/Add`.
     */
    @POST("Services/PLL/CaseRelDocs/Add")
    suspend fun add(@Body content: MultiPartFormDataContent): ApiResponse<List<ViewDataUploadFilesResult>>

    /**
     * Calls POST `Services/PLL/CaseRelDocs/Delete`.
     */
    @POST("Services/PLL/CaseRelDocs/Delete")
    suspend fun delete(@Body request: CaseRelDocsDeleteApiRequest): BaseApiResponse

    /**
     * Calls POST `Services/PLL/CaseRelDocs/Download`.
     */
    @Streaming
    @POST("Services/PLL/CaseRelDocs/Download")
    suspend fun download(@Body request: CaseRelDocsDownloadApiRequest): HttpStatement

    /**
     * Calls POST `Services/PLL/CaseRelDocs/AddTaskRelDoc`.
     */
    @POST("Services/PLL/CaseRelDocs/AddTaskRelDoc")
    suspend fun addTaskRelDoc(@Body request: MultiPartFormDataContent): ApiResponse<List<ViewDataUploadFilesResult>>

    /**
     * Like the other services, the five annotated paths spell this prefix out in full, so this
     * constant does not route any of these calls.
     */
    companion object {
        /**
         * Relative API base path for Case Rel Docs endpoints.
         */
        const val BASE_URL = "Services/PLL/CaseRelDocs"
    }
}
