/*
 * Declares the case-violation calls. Each one is a POST whose typed request object is sent as the
 * body. Add and update each return a single violation, and byIds returns a list of violations. All
 * results are wrapped in ApiResponse.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaViolationsItem
import com.welvavex.kmp.cityworks.api.models.pll.caseviolations.CaseViolationsAddApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.caseviolations.CaseViolationsByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.caseviolations.CaseViolationsUpdateApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

interface CaseViolationsApi {
    @POST("Services/PLL/CaseViolations/Add")
    suspend fun add(
        @Body request: CaseViolationsAddApiRequest,
    ): ApiResponse<CaViolationsItem>

    /**
     * This call has the same shape as add, but its request type differs and it targets the Update
     * path.
     */
    @POST("Services/PLL/CaseViolations/Update")
    suspend fun update(
        @Body request: CaseViolationsUpdateApiRequest,
    ): ApiResponse<CaViolationsItem>

    /**
     * The id criteria travel inside the request body rather than in the URL, and the call returns
     * a list.
     */
    @POST("Services/PLL/CaseViolations/ByIds")
    suspend fun byIds(
        @Body request: CaseViolationsByIdsApiRequest,
    ): ApiResponse<List<CaViolationsItem>>

    companion object {
        // This prefix is shared by all three paths, which repeat it in full.
        const val BASE_URL = "Services/PLL/CaseViolations"
    }
}
