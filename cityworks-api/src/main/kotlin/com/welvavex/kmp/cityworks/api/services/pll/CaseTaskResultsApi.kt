package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaTaskResultsItem
import com.welvavex.kmp.cityworks.api.models.pll.casetaskresults.CaseTaskResultsByCaTaskIdsApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

/**
 * Ktorfit declaration for the PLL Case Task Results service.
 */
interface CaseTaskResultsApi {
    /**
     * Calls POST `Services/PLL/CaseTaskResults/ByCaTaskIds`.
     */
    @POST("Services/PLL/CaseTaskResults/ByCaTaskIds")
    suspend fun byCaTaskIds(@Body request: CaseTaskResultsByCaTaskIdsApiRequest): ApiResponse<List<CaTaskResultsItem>>

    /**
     * ByCaTaskIds writes this prefix out literally in its annotation, so the constant merely
     * mirrors it and must change in step with that path.
     */
    companion object {
        /**
         * Relative API base path for Case Task Results endpoints.
         */
        const val BASE_URL = "Services/PLL/CaseTaskResults"
    }
}
