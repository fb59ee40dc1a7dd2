package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.BusinessCaseLabelItemBase

import de.jensklingenberg.ktorfit.http.POST

/**
 * Ktorfit declaration for the PLL Business Case Label service.
 */
interface BusinessCaseLabelApi {
    /**
     * Calls POST `Services/PLL/BusinessCaseLabel/LabelTree`.
     */
    @POST("Services/PLL/BusinessCaseLabel/LabelTree")
    suspend fun labelTree(): ApiResponse<List<BusinessCaseLabelItemBase>>

    companion object {
        /**
         * Relative API base path for Business Case Label endpoints.
         */
        const val BASE_URL = "Services/PLL/BusinessCaseLabel"
    }
}
