/*
 * Declares the project endpoints as annotated suspend functions, which _ProjectApiImpl implements
 * and which createProjectApi or _ProjectApiProvider build from a Ktorfit instance. Each path
 * placeholder is filled from the matching Path parameter, and Query parameters become URL query
 * values.
 */
package com.welvavex.kmp.ebuilder.api.services.project

import com.welvavex.kmp.ebuilder.api.models.project.Project
import com.welvavex.kmp.ebuilder.api.models.project.ProjectDetails
import com.welvavex.kmp.ebuilder.api.models.project.ProjectStatus
import de.jensklingenberg.ktorfit.http.GET
import de.jensklingenberg.ktorfit.http.Path
import de.jensklingenberg.ktorfit.http.Query
import de.jensklingenberg.ktorfit.http.Streaming
import io.ktor.client.statement.HttpStatement

interface ProjectApi {

    /**
     * Status filter, text filter and page are nullable, so callers can leave any of them unset.
     */
    @GET("users/{userId}/accounts/{accountId}/projects")
    suspend fun getProjects(
        @Path("userId") userId: String,
        @Path("accountId") accountId: String,
        @Query("status") projectStatusFilter: Int?,
        @Query("filter") filter: String?,
        @Query("page") page: Int?
    ): List<Project>

    @GET("users/{userId}/accounts/{accountId}/projectStatuses")
    suspend fun getProjectStatuses(
        @Path("userId") userId: String,
        @Path("accountId") accountId: String
    ): Array<ProjectStatus>

    /**
     * Details are addressed by user and project only, without an account segment.
     */
    @GET("users/{userId}/projects/{projectId}")
    suspend fun getProjectDetails(@Path("userId") userId: String, @Path("projectId") projectId: String): ProjectDetails

    /**
     * The placeholders here are spelled userID and accountID, and each Path name must match its
     * placeholder exactly.
     */
    @GET("users/{userID}/accounts/{accountID}/allProjectDetails")
    suspend fun getAllProjectsDetails(@Path("userID") userID: String, @Path("accountID") accountID: String, @Query("page") page: Int): List<ProjectDetails>

    /**
     * Returns an HttpStatement rather than a decoded body, so the image bytes are only read when
     * the caller executes the statement.
     */
    @Streaming
    @GET("users/{userID}/projects/{projectID}/projectImage")
    suspend fun getProjectImage(@Path("userID") userID: String, @Path("projectID") projectID: String): HttpStatement
}
