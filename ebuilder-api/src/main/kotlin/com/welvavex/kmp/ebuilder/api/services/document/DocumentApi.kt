package com.welvavex.kmp.ebuilder.api.services.document

import com.welvavex.kmp.ebuilder.api.models.document.FileDetail
import com.welvavex.kmp.ebuilder.api.models.document.Folder
import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.GET
import de.jensklingenberg.ktorfit.http.PUT
import de.jensklingenberg.ktorfit.http.Path

interface DocumentApi {
    /**
     * Get the folder details for a given folder ID of the user.
     *
     * @param userId The ID of the user.
     * @param projectId The ID of the project.
     * @param folderId The ID of the folder.
     * @return The folder details.
     */
    @GET("users/{userId}/projects/{projectId}/folder/{folderId}")
suspend fun getFolder(
        @Path("userId") userId: String,
        @Path("projectId") projectId: String,
        @Path("folderId") folderId: String
    ): Folder

    /**
     * Get the folder hierarchy for a given folder ID of the user.
     *
     * @param userId The ID of the user.
     * @param projectId The ID of the project.
     * @param rootFolderId The ID of the folder to fetch the hierarchy for.
     * @return The folder hierarchy.
     */
    @GET("users/{userId}/projects/{projectId}/folderHierarchy/{rootFolderId}")
suspend fun getFolderHierarchy(
        @Path("userId") userId: String,
        @Path("projectId") projectId: String,
        @Path("rootFolderId") rootFolderId: String
    ): Folder

    /**
     * Rename a file.
     *
     * @param userID The id of the user.
     * @param projectID The id of the project.
     * @param objectID The object id of the file.
     * @param newName The new name of the file.
     */
    @PUT("users/{userID}/projects/{projectID}/file/{objectID}/rename/{newName}")
suspend fun renameFile(
        @Path("userID") userID: String,
        @Path("projectID") projectID: String,
        @Path("objectID") objectID: String,
        @Path("newName") newName: String
    )


    /**
     * Update a file.
     *
     * @param userID The id of the user.
     * @param projectID The id of the project.
     * @param objectID The object id of the file.
     * @param description The file details to send.
     */
    @PUT("users/{userID}/projects/{projectID}/file/{objectID}/update")
suspend fun updateDescription(
        @Path("userID") userID: String,
        @Path("projectID") projectID: String,
        @Path("objectID") objectID: String,
        @Body description: FileDetail
    )

}
