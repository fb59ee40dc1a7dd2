/*
 * Declares a body-less POST call that returns every violation as CaViolationsItem entries wrapped
 * in ApiResponse.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaViolationsItem

import de.jensklingenberg.ktorfit.http.POST

interface ViolationsApi {
    @POST("Services/PLL/Violations/All")
    suspend fun all(): ApiResponse<List<CaViolationsItem>>

    companion object {
        // This prefix matches the All path written out in full above.
        const val BASE_URL = "Services/PLL/Violations"
    }
}
