/*
 * Declares the POST calls for PLL case corrections, which Ktorfit implements. byCaTaskIds reads
 * the corrections for a batch of task ids as a list, and update sends one change and returns the
 * single resulting CaCorrectionsItemBase, both wrapped in ApiResponse.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaCorrectionsItemBase
import com.welvavex.kmp.cityworks.api.models.pll.casecorrections.CaseCorrectionsByCaTaskIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casecorrections.CaseCorrectionsUpdateApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

/**
 * Ktorfit declaration for the PLL Case Corrections service.
 */
interface CaseCorrectionsApi {
    /**
     * Calls POST `Services/PLL/CaseCorrections/ByCaTaskIds`.
     */
    @POST("Services/PLL/CaseCorrections/ByCaTaskIds")
    suspend fun byCaTaskIds(@Body request: CaseCorrectionsByCaTaskIdsApiRequest): ApiResponse<List<CaCorrectionsItemBase>>

    /**
     * Calls POST `Services/PLL/CaseCorrections/Update`.
     */
    @POST("Services/PLL/CaseCorrections/Update")
    suspend fun update(@Body request: CaseCorrectionsUpdateApiRequest): ApiResponse<CaCorrectionsItemBase>

    /**
     * The annotated paths repeat this prefix instead of referencing it, so the constant and the
     * two annotations have to be kept in step by hand.
     */
    companion object {
        /**
         * Relative API base path for Case Corrections endpoints.
         */
        const val BASE_URL = "Services/PLL/CaseCorrections"
    }
}
