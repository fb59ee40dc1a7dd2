/*
 * Declares one endpoint that fetches every contractor as a list of ContractorBase.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.contractor.ContractorBase

import de.jensklingenberg.ktorfit.http.POST

@Suppress("unused")
interface ContractorApi {

    companion object {
        const val BASE_URL = "Services/AMS/Contractor"
    }

    /**
     * The POST carries no body at all; the path alone selects the result.
     */
    @POST("$BASE_URL/All")
    suspend fun fetchAllContractor(): ApiResponse<List<ContractorBase>>?

}
