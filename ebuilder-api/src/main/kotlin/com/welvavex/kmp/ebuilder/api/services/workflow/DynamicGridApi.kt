/*
 * Declares the Ktorfit POST endpoints that add, update and delete rows of one dynamic grid within
 * a workflow instance. All three take the same four path ids and send the rows as a
 * List<DynamicGridRow> body, and each returns a WorkflowCustomSection.
 */
package com.welvavex.kmp.ebuilder.api.services.workflow

import com.welvavex.kmp.ebuilder.api.models.workflow.DynamicGridRow
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowCustomSection
import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST
import de.jensklingenberg.ktorfit.http.Path

interface DynamicGridApi {

    /**
     * The three methods differ only in the last path segment, so the operation is chosen by which
     * method is called, not by anything in the rows.
     */
    @POST("users/{userId}/accounts/{accountId}/instance/{instanceId}/grid/{gridId}/adddynamicrows")
    suspend fun addDynamicRows(
        @Path("userId") userId: String,
        @Path("accountId") accountId: String,
        @Path("instanceId") instanceId: String,
        @Path("gridId") gridId: String,
        @Body gridRows: List<DynamicGridRow>,
    ): WorkflowCustomSection

    @POST("users/{userId}/accounts/{accountId}/instance/{instanceId}/grid/{gridId}/updatedynamicrows")
    suspend fun updateDynamicRows(
        @Path("userId") userId: String,
        @Path("accountId") accountId: String,
        @Path("instanceId") instanceId: String,
        @Path("gridId") gridId: String,
        @Body gridRows: List<DynamicGridRow>,
    ): WorkflowCustomSection

    /**
     * Deletion is also a POST that carries the rows in the body, not an HTTP DELETE.
     */
    @POST("users/{userId}/accounts/{accountId}/instance/{instanceId}/grid/{gridId}/deletedynamicrows")
    suspend fun deleteDynamicRows(
        @Path("userId") userId: String,
        @Path("accountId") accountId: String,
        @Path("instanceId") instanceId: String,
        @Path("gridId") gridId: String,
        @Body gridRows: List<DynamicGridRow>,
    ): WorkflowCustomSection


}
