package com.welvavex.kmp.ebuilder.api.services.costCommitment

import com.welvavex.kmp.ebuilder.api.models.costCommitment.CostCommitment
import com.welvavex.kmp.ebuilder.api.models.costCommitment.CostCommitmentDetails
import com.welvavex.kmp.ebuilder.api.models.costCommitment.DynamicCommitmentItem
import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.GET
import de.jensklingenberg.ktorfit.http.POST
import de.jensklingenberg.ktorfit.http.Path

/**
 * Resource:  cost commitment
 */
interface CostCommitmentApi {
    /**
     * Gets all cost commitment data for a project
     * description -  Cost Commitment endpoint.
     * URL - users/{userId}/projects/{projectId}/process/{processTypeId}/commitments
     * Query Parameters [None supported]
     * @param userId
     * @param projectId
     * @param processTypeId: Identifier of the business process (e.g. Change Request)
     * @return Descriptor of CostCommitment item
     */
    @GET("users/{userId}/projects/{projectId}/process/{processTypeId}/commitments")
    suspend fun getCostCommitments(
        @Path("userId") userId: String,
        @Path("projectId") projectId: String,
        @Path("processTypeId") processTypeId: String
    ): List<CostCommitment>

    /**
     * Gets a Cost Commitment detail
     * description -  Cost Commitment Detail endpoint.
     * URL - users/{userId}/projects/{projectId}/commitment/{commitmentId}/details
     * Query Parameters [None supported]
     * @param userId
     * @param projectId
     * @param commitmentId: Identifier of the Commitment item.
     * @return Descriptor of CostCommitmentDetails item
     */
    @GET("users/{userId}/projects/{projectId}/commitment/{commitmentId}/details")
    suspend fun getCostCommitmentDetails(
        @Path("userId") userId: String,
        @Path("projectId") projectId: String,
        @Path("commitmentId") commitmentId: String
    ): CostCommitmentDetails
    /**
     * Gets dynamic Cost commitment Line Items from the Project
     * description -  Retrieves a list of dynamic Line Items associated with a specific Commitment in a Project
     * URL - users/{userId}/projects/{projectId}/instance/{instanceId}/dynamicCommitmentItems
     * Query Parameters [None supported]
     */
    @GET("users/{userId}/projects/{projectId}/instance/{instanceId}/dynamicCommitmentItems")
    suspend fun getDynamicCostCommitmentLineItems(
        @Path("userId") userId: String,
        @Path("projectId") projectId: String,
        @Path("instanceId") instanceId: String
    ): List<DynamicCommitmentItem>
    /**
     * Update the dynamic CostCommitment
     * description -  Update the Dynamic Fields associated with a Commitment in a Project using this service.
     * URL - users/{userId}/projects/{projectId}/instance/{instanceId}/dynamicCommitmentItems/update/{commitmentId}
     * Query Parameters [None supported]
     * @param userId
     * @param projectId
     * @param instanceId : Identifier of the business process instance (e.g. Change Request instance).
     * @param commitmentId: Identifier of the Commitment item to be updated.
     * @param lineItems
     * @return None
     */
    @POST("users/{userId}/projects/{projectId}/instance/{instanceId}/dynamicCommitmentItems/update/{commitmentId}")
    suspend fun updateDynamicCostCommitmentLineItems(
        @Path("userId") userId: String,
        @Path("projectId") projectId: String,
        @Path("instanceId") instanceId: String,
        @Path("commitmentId") commitmentId: String,
        @Body lineItems: List<DynamicCommitmentItem>
    )
}
