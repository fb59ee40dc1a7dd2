package com.welvavex.kmp.ebuilder.api.services.upload

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST
import de.jensklingenberg.ktorfit.http.Path
import de.jensklingenberg.ktorfit.http.Query
import io.ktor.client.statement.HttpResponse
import io.ktor.http.content.OutgoingContent

/**
 * Each call posts to one folder upload path built from the three ids, sends fileName and desc as
 * query parameters, and streams the body. The body declares its own content type and length
 * (Ktor sends those from the content, not from request headers).
 */
interface UploadApi {

    @POST("users/{userId}/projects/{projectId}/folder/{rootFolderId}/upload")
    suspend fun upload(
        @Path("userId") userId: String,
        @Path("projectId") projectId: String,
        @Path("rootFolderId") rootFolderId: String,
        @Query("fileName") fileName: String,
        @Query("desc") desc: String,
        @Body body: OutgoingContent.ReadChannelContent
    ): HttpResponse?

}
