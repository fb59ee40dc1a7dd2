/*
 * Declares the HTTP contract for listing, deleting, adding, updating and downloading attachments
 * on inspections, service requests and work orders, with no method bodies because Ktorfit builds
 * the client from the annotations. Every call is a POST under one shared path prefix. List, delete
 * and update calls send a serialized request object. Add calls send a multipart body that the
 * caller assembles. Downloads post one form field and hand back a streamed response that has not
 * yet been read. Each entity kind follows the same list, delete, add and update pattern, typed to
 * its own attachment model.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.attachment.DeleteInspectionAttachmentsApiRequest
import com.welvavex.kmp.cityworks.api.models.attachment.DeleteRequestAttachmentsApiRequest
import com.welvavex.kmp.cityworks.api.models.attachment.DeleteWorkOrderAttachmentsApiRequest
import com.welvavex.kmp.cityworks.api.models.attachment.InspAttachment
import com.welvavex.kmp.cityworks.api.models.attachment.InspectionAttachmentsApiRequest
import com.welvavex.kmp.cityworks.api.models.attachment.RequestAttachmentsApiRequest
import com.welvavex.kmp.cityworks.api.models.attachment.ServiceRequestAttachment
import com.welvavex.kmp.cityworks.api.models.attachment.UpdateInspectionAttachmentApiRequest
import com.welvavex.kmp.cityworks.api.models.attachment.UpdateServiceRequestAttachmentApiRequest
import com.welvavex.kmp.cityworks.api.models.attachment.UpdateWorkOrderAttachmentApiRequest
import com.welvavex.kmp.cityworks.api.models.attachment.WOAttachment
import com.welvavex.kmp.cityworks.api.models.attachment.WorkOrderAttachmentsApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.Field
import de.jensklingenberg.ktorfit.http.FormUrlEncoded
import de.jensklingenberg.ktorfit.http.POST
import de.jensklingenberg.ktorfit.http.Path
import de.jensklingenberg.ktorfit.http.Streaming

import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.statement.HttpStatement

/**
 * Callers obtain an implementation from a configured Ktorfit client. The relative paths below
 * resolve against that client's base URL. The suppression silences unused warnings for endpoints
 * that no code in this module calls.
 */
@Suppress("unused")
interface AttachmentsApi {

    /**
     * Annotation arguments must be compile-time constants, so the prefix has to be a const val to
     * be usable inside the path strings.
     */
    companion object {
        /**
         * All thirteen endpoints build their paths from this value, so changing it moves every one
         * of them at once. For example, the first resolves to
         * Services/AMS/Attachments/InspectionAttachments relative to the base URL.
         */
        const val BASE_URL = "Services/AMS/Attachments"
    }

    @POST("$BASE_URL/InspectionAttachments")
    suspend fun inspectionAttachments(
        @Body request: InspectionAttachmentsApiRequest
    ): ApiResponse<List<InspAttachment>>?

    @POST("$BASE_URL/DeleteInspectionAttachments")
    suspend fun deleteInspectionAttachments(
        @Body request: DeleteInspectionAttachmentsApiRequest
    ): ApiResponse<String>?

    @POST("$BASE_URL/RequestAttachments")
    suspend fun requestAttachments(
        @Body request: RequestAttachmentsApiRequest
    ): ApiResponse<List<ServiceRequestAttachment>>?

    @POST("$BASE_URL/DeleteRequestAttachments")
    suspend fun deleteRequestAttachments(
        @Body request: DeleteRequestAttachmentsApiRequest
    ): ApiResponse<String>?

    @POST("$BASE_URL/WorkOrderAttachments")
    suspend fun workOrderAttachments(
        @Body request: WorkOrderAttachmentsApiRequest
    ): ApiResponse<List<WOAttachment>>?

    @POST("$BASE_URL/DeleteWorkOrderAttachments")
    suspend fun deleteWorkOrderAttachments(
        @Body request: DeleteWorkOrderAttachmentsApiRequest
    ): ApiResponse<String>?

    @Streaming
    @POST("$BASE_URL/{downloadPath}")
    @FormUrlEncoded
    suspend fun downloadAttachmentFile(
        @Path("downloadPath") downloadPath: String,
        @Field("data") data: String
    ): HttpStatement?

    @POST("$BASE_URL/AddInspectionAttachment")
    suspend fun addInspectionAttachment(
        @Body content: MultiPartFormDataContent
    ): ApiResponse<InspAttachment>?

    @POST("$BASE_URL/UpdateInspectionAttachment")
    suspend fun updateInspectionAttachment(
        @Body request: UpdateInspectionAttachmentApiRequest
    ): ApiResponse<InspAttachment>?

    @POST("$BASE_URL/AddWorkOrderAttachment")
    suspend fun addWorkOrderAttachments(
        @Body content: MultiPartFormDataContent
    ): ApiResponse<WOAttachment>?

    @POST("$BASE_URL/UpdateWorkOrderAttachment")
    suspend fun updateWorkOrderAttachment(
        @Body request: UpdateWorkOrderAttachmentApiRequest
    ): ApiResponse<WOAttachment>?

    @POST("$BASE_URL/AddRequestAttachment")
    suspend fun addServiceRequestAttachment(
        @Body content: MultiPartFormDataContent
    ): ApiResponse<ServiceRequestAttachment>?

    @POST("$BASE_URL/UpdateRequestAttachment")
    suspend fun updateServiceRequestAttachment(
        @Body request: UpdateServiceRequestAttachmentApiRequest
    ): ApiResponse<ServiceRequestAttachment>?
}
