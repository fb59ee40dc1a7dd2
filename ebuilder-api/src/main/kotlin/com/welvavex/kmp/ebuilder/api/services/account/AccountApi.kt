/*
 * Ktorfit interface for account endpoints. Ktorfit builds the implementation. Each suspend call
 * sends a GET, fills the path placeholders and query parameters from its arguments, and converts
 * the body into the declared return type.
 */
package com.welvavex.kmp.ebuilder.api.services.account

import com.welvavex.kmp.ebuilder.api.models.account.Account
import com.welvavex.kmp.ebuilder.api.models.account.ConfigData
import com.welvavex.kmp.ebuilder.api.models.account.TidConfigData
import com.welvavex.kmp.ebuilder.api.models.account.UserRole
import de.jensklingenberg.ktorfit.http.GET
import de.jensklingenberg.ktorfit.http.Path
import de.jensklingenberg.ktorfit.http.Query

interface AccountApi {

    /**
     * The filter and page values are sent as query parameters, so the server controls filtering
     * and paging.
     */
    @GET("users/{userId}/accounts")
    suspend fun getAccounts(
        @Path("userId") userId: String,
        @Query("filter") filter: String,
        @Query("page") page: Int,
    ): List<Account>

    @GET("users/{userId}/accounts/{accountId}/config")
    suspend fun getConfig(
        @Path("userId") userId: String,
        @Path("accountId") accountId: String,
    ): ConfigData

    @GET("users/{userId}/accounts/{accountId}/userRoles")
    suspend fun getUserRoles(
        @Path("userId") userId: String,
        @Path("accountId") accountId: String,
    ): List<UserRole>

    /**
     * This path is not nested under users/{userId}, so it needs only the account id.
     */
    @GET("tidconfig/{accountId}")
    suspend fun getTidConfig(
        @Path("accountId") accountId: String,
    ): TidConfigData

}
