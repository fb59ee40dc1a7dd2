/*
 * Declares the Ktorfit endpoints for workflows: listing types and instances, loading an instance's
 * details, field options and dependencies, and starting, submitting or refreshing an instance.
 * Reads are GETs with ids in the path and filters as query parameters. The two POSTs send a
 * WorkflowInstanceDetails body and decode one back. This is the same type that startWorkflow and
 * getWorkflowInstanceDetails return.
 */
package com.welvavex.kmp.ebuilder.api.services.workflow

import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowDependencyData
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowInstance
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowInstanceDetails
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowInstanceLookupFieldOption
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowType
import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.GET
import de.jensklingenberg.ktorfit.http.Headers
import de.jensklingenberg.ktorfit.http.POST
import de.jensklingenberg.ktorfit.http.Path
import de.jensklingenberg.ktorfit.http.Query

public interface WorkflowApi {

    /**
     * Scoped by account, with projectId sent as a query parameter rather than a path segment;
     * includeDrafts defaults to true, so omitting it still sends includeDrafts=true.
     */
    @GET("users/{userId}/accounts/{accountId}/workflowInCourt")
    suspend fun getWorkflowsInMyCourt(
        @Path("userId") userId: String,
        @Path("accountId") accountId: String,
        @Query("projectId") projectId: String,
        @Query("includeDrafts") includeDrafts: Boolean = true,
    ): Array<WorkflowInstance>

    /**
     * Same path shape as getWorkflowTypes, differing only in the final segment; both decode to
     * Array<WorkflowType>.
     */
    @GET("users/{userId}/projects/{projectId}/quickStartWorkflowTypes")
    suspend fun quickStartWorkflows(
        @Path("userId") userId: String,
        @Path("projectId") projectId: String,
    ): Array<WorkflowType>

    @GET("users/{userId}/projects/{projectId}/workflowTypes")
    suspend fun getWorkflowTypes(
        @Path("userId") userId: String,
        @Path("projectId") projectId: String,
    ): Array<WorkflowType>

    /**
     * instanceId selects one workflow within the project; the reply carries the full details used
     * as the body of the POST methods below.
     */
    @GET("users/{userId}/projects/{projectId}/workflows/{instanceId}")
    suspend fun getWorkflowInstanceDetails(
        @Path("userId") userId: String,
        @Path("projectId") projectId: String,
        @Path("instanceId") instanceId: String,
    ): WorkflowInstanceDetails

    /**
     * The query keys are spelled WorkflowID and WorkflowTypeID, unlike typeID in startWorkflow and
     * typeId in getWorkflows; the exact spelling is what gets sent.
     */
    @GET("users/{userId}/projects/{projectId}/workflowFields/{workflowFieldId}/options")
    suspend fun getWorkflowFieldOptions(
        @Path("userId") userId: String,
        @Path("projectId") projectId: String,
        @Path("workflowFieldId") workflowFieldId: String,
        @Query("WorkflowID") workflowId: String,
        @Query("WorkflowTypeID") workflowTypeId: String,
        @Query("isCustomField") isCustomField: Boolean,
    ): Array<WorkflowInstanceLookupFieldOption>

    /**
     * Sends the whole instance as the body and decodes the server's reply into a fresh
     * WorkflowInstanceDetails.
     */
    @POST("users/{userId}/projects/{projectId}/processWorkflow")
    suspend fun submitWorkflow(
        @Path("userId") userId: String,
        @Path("projectId") projectId: String,
        @Body instance: WorkflowInstanceDetails,
    ): WorkflowInstanceDetails

    /**
     * The only method here that takes processId; it and accountId, processId and projectId all go
     * in the path.
     */
    @GET("users/{userId}/accounts/{accountId}/process/{processId}/projects/{projectId}/processDependentFields")
    suspend fun getFieldDependency(
        @Path("userId") userId: String,
        @Path("accountId") accountId: String,
        @Path("processId") processId: String,
        @Path("projectId") projectId: String,
    ): Array<WorkflowDependencyData>

    /**
     * A GET, so the workflow type travels in the typeID query and no body is sent.
     */
    @GET("users/{userId}/projects/{projectId}/startWorkflow")
    suspend fun startWorkflow(
        @Path("userId") userId: String,
        @Path("projectId") projectId: String,
        @Query("typeID") workflowTypeId: String,
    ): WorkflowInstanceDetails

    /**
     * The ebRESTAPIVersion 1.2 header is declared on this method alone; none of the other methods
     * here add a version header.
     */
    @Headers("ebRESTAPIVersion: 1.2")
    @POST("users/{userId}/projects/{projectId}/workflowActionSection")
    suspend fun getWorkflowActionSection(
        @Path("userId") userId: String,
        @Path("projectId") projectId: String,
        @Body instance: WorkflowInstanceDetails,
    ): WorkflowInstanceDetails

    /**
     * All seven arguments are required and have no defaults; page, pageSize and filter are sent as
     * query parameters alongside typeId and status.
     */
    @GET("users/{userId}/projects/{projectId}/workflows")
    suspend fun getWorkflows(
        @Path("userId") userId: String,
        @Path("projectId") projectId: String,
        @Query("typeId") workflowTypeId: String,
        @Query("status") status: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
        @Query("filter") filterText: String,
    ): Array<WorkflowInstance>
}
