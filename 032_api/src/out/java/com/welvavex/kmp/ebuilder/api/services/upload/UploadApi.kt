/*
 * Declares the Ktorfit interface for uploading into a project folder: one POST sends a streamed
 * body and decodes the reply into a File.
 */
package com.welvavex.kmp.ebuilder.api.services.upload

import com.welvavex.kmp.ebuilder.api.models.document.File
import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.Headers
import de.jensklingenberg.ktorfit.http.POST
import de.jensklingenberg.ktorfit.http.Path
import de.jensklingenberg.ktorfit.http.Query
import io.ktor.http.content.OutgoingContent

interface UploadApi {

    /**
     * userId, projectId and rootFolderId fill the path, fileName and desc become query parameters,
     * and the body is read from its channel.
     */
    @POST("users/{userId}/projects/{projectId}/folder/{rootFolderId}/upload")
    @Headers("Content-Type: application/json", "Content-Length: 16")
    suspend fun upload(
        @Path("userId") userId: String,
        @Path("projectId") projectId: String,
        @Path("rootFolderId") rootFolderId: String,
        @Query("fileName") fileName: String,
        @Query("desc") desc: String,
        @Body body: OutgoingContent.ReadChannelContent
    ): File
}
