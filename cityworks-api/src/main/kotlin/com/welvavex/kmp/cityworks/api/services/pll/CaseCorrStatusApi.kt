package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaCorrStatusItemBase
import com.welvavex.kmp.cityworks.api.models.pll.casecorrstatus.CaseCorrStatusByCaCorrectionsIdsApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

/**
 * Ktorfit declaration for the PLL Case Corr Status service.
 */
interface CaseCorrStatusApi {
    /**
     * Calls POST `Services/PLL/CaseCorrStatus/ByCaCorrectionsIds`.
     */
    @POST("Services/PLL/CaseCorrStatus/ByCaCorrectionsIds")
    suspend fun byCaCorrectionsIds(@Body request: CaseCorrStatusByCaCorrectionsIdsApiRequest): ApiResponse<List<CaCorrStatusItemBase>>

    /**
     * The single ByCaCorrectionsIds path spells this prefix out literally. The constant only
     * mirrors it and must be edited alongside the annotation.
     */
    companion object {
        /**
         * Relative API base path for Case Corr Status endpoints.
         */
        const val BASE_URL = "Services/PLL/CaseCorrStatus"
    }
}
