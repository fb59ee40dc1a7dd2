package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.BusCaseMapLogicAll
import com.welvavex.kmp.cityworks.api.models.pll.GetAllCaseMapLogic
import de.jensklingenberg.ktorfit.http.POST

/**
 * BusCaseMapLogic service API.
 *
 * Base URL: `Services/PLL/BusCaseMapLogic`
 *
 * Endpoints:
 * - [all] - All map logics
 * - [getAllCaseMapLogic] - All case map logic entries
 *
 * @see BusCaseMapLogicAll
 * @see GetAllCaseMapLogic
 */
interface BusCaseMapLogicApi {

    /**
     * Get all map logics.
     */
    @POST("Services/PLL/BusCaseMapLogic/All")
    suspend fun all(): ApiResponse<List<BusCaseMapLogicAll>>

    /**
     * Get all case map logic entries.
     */
    @POST("Services/PLL/BusCaseMapLogic/GetAllCaseMapLogic")
    suspend fun getAllCaseMapLogic(): ApiResponse<List<GetAllCaseMapLogic>>

    companion object {
        /** Base URL path for this service. */
        const val BASE_URL = "Services/PLL/BusCaseMapLogic"
    }
}
