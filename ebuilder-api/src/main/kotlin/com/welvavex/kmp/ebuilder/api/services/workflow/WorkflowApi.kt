/*
 * Declares the HTTP endpoints for listing, loading, starting, refreshing and submitting workflow
 * instances as a Ktorfit service interface, for which Ktorfit generates the client. Each suspend
 * method fills its path placeholders from the matching @Path arguments and appends @Query
 * arguments to the URL. The path is resolved against the client's base URL.
 * WorkflowInstanceDetails is the shared payload: the start, detail, action-section and submit
 * calls all return it, and action-section and submit also send it as the JSON body. Calls are
 * scoped by user plus either project or account, and every identifier is a plain String alias
 * declared at the end.
 */
package com.welvavex.kmp.ebuilder.api.services.workflow

import com.welvavex.kmp.ebuilder.api.models.workflow.ESignatureInfo
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowDependencyData
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowInstance
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowInstanceDetails
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowInstanceLookupFieldOption
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowListOptions
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowType

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.GET
import de.jensklingenberg.ktorfit.http.Headers
import de.jensklingenberg.ktorfit.http.POST
import de.jensklingenberg.ktorfit.http.Path
import de.jensklingenberg.ktorfit.http.Query

interface WorkflowApi {

    /**
     * This call is scoped by account in the path, and the project goes in as a query parameter
     * instead. Drafts are included unless the caller passes false.
     */
    @GET("users/{userId}/accounts/{accountId}/workflowInCourt")
    suspend fun getWorkflowsInMyCourt(
        @Path("userId") userId: UserId,
        @Path("accountId") accountId: AccountId,
        @Query("projectId") projectId: ProjectId,
        @Query("includeDrafts") includeDrafts: Boolean = true
    ): Array<WorkflowInstance>

    @GET("users/{userId}/projects/{projectId}/quickStartWorkflowTypes")
    suspend fun quickStartWorkflows(
        @Path("userId") userId: UserId,
        @Path("projectId") projectId: ProjectId): Array<WorkflowType>

    @GET("users/{userId}/projects/{projectId}/workflowTypes")
    suspend fun getWorkflowTypes(
        @Path("userId") userId: UserId,
        @Path("projectId") projectId: ProjectId): Array<WorkflowType>

    /**
     * skipOptions is sent as true unless the caller overrides it, so a plain call always carries
     * skipOptions=true.
     */
    @GET("users/{userId}/projects/{projectId}/workflows/{instanceId}")
    suspend fun getWorkflowInstanceDetails(
        @Path("userId") userId: UserId,
        @Path("projectId") projectId: ProjectId,
        @Path("instanceId") instanceId: WorkflowInstanceId,
        @Query("skipOptions") skipOptions: Boolean = true): WorkflowInstanceDetails

    /**
     * The query keys here are capitalised (WorkflowID, WorkflowTypeID), unlike the typeId and
     * typeID keys elsewhere. They go out exactly as written.
     */
    @GET("users/{userId}/projects/{projectId}/workflowFields/{workflowFieldId}/options")
    suspend fun getWorkflowFieldOptions(
        @Path("userId") userId: UserId,
        @Path("projectId") projectId: ProjectId,
        @Path("workflowFieldId") workflowFieldId: WorkflowFieldId,
        @Query("WorkflowID") workflowId: WorkflowTypeId,
        @Query("WorkflowTypeID") workflowTypeId: WorkflowTypeId,
        @Query("isCustomField") isCustomField: Boolean
    ): Array<WorkflowInstanceLookupFieldOption>

    @GET("users/{userId}/projects/{projectId}/workflowFields/{workflowFieldId}/listoptions")
    suspend fun getWorkflowFieldListOptions(
        @Path("userId") userId: UserId,
        @Path("projectId") projectId: ProjectId,
        @Path("workflowFieldId") workflowFieldId: WorkflowFieldId,
        @Query("WorkflowTypeID") workflowTypeId: WorkflowTypeId,
        @Query("isCustomField") isCustomField: Boolean
    ): WorkflowListOptions

    /**
     * Posts the whole instance as the body and returns the server's version of it.
     */
    @POST("users/{userId}/projects/{projectId}/processWorkflow")
    suspend fun submitWorkflow(
        @Path("userId") userId: UserId,
        @Path("projectId") projectId: ProjectId,
        @Body instance: WorkflowInstanceDetails
    ): WorkflowInstanceDetails

    /**
     * Returns a List, while the other collection endpoints return Array. The process id is typed
     * as a workflow type id.
     */
    @GET("users/{userId}/accounts/{accountId}/process/{processId}/projects/{projectId}/processDependentFields")
    suspend fun getFieldDependency(
        @Path("userId") userId: UserId,
        @Path("accountId") accountId: AccountId,
        @Path("processId") processId: WorkflowTypeId,
        @Path("projectId") projectId: ProjectId
    ): List<WorkflowDependencyData>

    /**
     * Starting is a GET that takes only the type, sent as typeID, and returns a new details
     * object.
     */
    @GET("users/{userId}/projects/{projectId}/startWorkflow")
    suspend fun startWorkflow(
        @Path("userId") userId: UserId,
        @Path("projectId") projectId: ProjectId,
        @Query("typeID") workflowTypeId: WorkflowTypeId
    ): WorkflowInstanceDetails

    /**
     * The API version header is added only to this request, not to the other endpoints.
     */
    @Headers("ebRESTAPIVersion: 1.2")
    @POST("users/{userId}/projects/{projectId}/workflowActionSection")
    suspend fun getWorkflowActionSection(
        @Path("userId") userId: UserId,
        @Path("projectId") projectId: ProjectId,
        @Body instance: WorkflowInstanceDetails,
        @Query("skipOptions") skipOptions: Boolean = true
    ): WorkflowInstanceDetails

    /**
     * None of these parameters has a default, so callers must always supply status, paging and
     * filter text. Ktor URL-encodes the strings.
     */
    @GET("users/{userId}/projects/{projectId}/workflows")
    suspend fun getWorkflows(
        @Path("userId") userId: UserId,
        @Path("projectId") projectId: ProjectId,
        @Query("typeId") workflowTypeId: WorkflowTypeId,
        @Query("status") status: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
        @Query("filter") filterText: String,
    ): Array<WorkflowInstance>

    @GET("users/{userId}/projects/{projectId}/workflow/{instanceId}/signatureLink")
    suspend fun getWorkflowInstanceSignatureInfo(
        @Path("userId") userId: UserId,
        @Path("projectId") projectId: ProjectId,
        @Path("instanceId") instanceId: WorkflowInstanceId
    ): ESignatureInfo
}


/**
 * These are aliases of String, not distinct types, so the compiler will not catch a user id passed
 * where a project id is expected.
 */
typealias UserId = String
typealias ProjectId = String
typealias AccountId = String
typealias WorkflowTypeId = String
typealias WorkflowInstanceId = String
typealias WorkflowFieldId = String
