package com.welvavex.kmp.ebuilder.api.services.agreement

import com.welvavex.kmp.ebuilder.api.models.agreement.Agreement
import de.jensklingenberg.ktorfit.http.GET
import de.jensklingenberg.ktorfit.http.POST
import de.jensklingenberg.ktorfit.http.Path

/**
 * API interface for agreement operations.
 */
interface AgreementApi {

    /**
     * Get the list of agreements for the given account and user.
     */
    @GET("users/{userID}/accounts/{accountID}/agreements")
    suspend fun getAgreements(
        @Path("userID") userId: String,
        @Path("accountID") accountId: String
    ): List<Agreement>

    /**
     * Accept a specific agreement.
     *
     * @param agreementId The ID of the agreement to accept.
     * @return The response body.
     */
    @POST("users/{userID}/accounts/{accountID}/agreements/{agreementID}/accept")
    suspend fun acceptAgreement(
        @Path("userID") userId: String,
        @Path("accountID") accountId: String,
        @Path("agreementID") agreementId: String
    ): String
}
