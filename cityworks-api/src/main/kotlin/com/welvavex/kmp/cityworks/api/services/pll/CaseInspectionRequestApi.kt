/*
 * Declares two Ktorfit POST calls for inspection requests on PLL cases. byCaObjectIds fetches the
 * requests for a batch of case object ids as a list, and add posts one new request and returns the
 * created CaInspectionRequestItemBase, each inside ApiResponse.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaInspectionRequestItemBase
import com.welvavex.kmp.cityworks.api.models.pll.caseinspectionrequest.CaseInspectionRequestAddApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.caseinspectionrequest.CaseInspectionRequestByCaObjectIdsApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

/**
 * Ktorfit declaration for the PLL Case Inspection Request service.
 */
interface CaseInspectionRequestApi {
    /**
     * Calls POST `Services/PLL/CaseInspectionRequest/ByCaObjectIds`.
     */
    @POST("Services/PLL/CaseInspectionRequest/ByCaObjectIds")
    suspend fun byCaObjectIds(
        @Body request: CaseInspectionRequestByCaObjectIdsApiRequest,
    ): ApiResponse<List<CaInspectionRequestItemBase>>

    /**
     * Calls POST `Services/PLL/CaseInspectionRequest/Add`.
     */
    @POST("Services/PLL/CaseInspectionRequest/Add")
    suspend fun add(@Body request: CaseInspectionRequestAddApiRequest): ApiResponse<CaInspectionRequestItemBase>

    /**
     * The annotations above carry full literal paths, so a route change has to be made there.
     * Updating this constant alone affects only code that reads it.
     */
    companion object {
        /**
         * Relative API base path for Case Inspection Request endpoints.
         */
        const val BASE_URL = "Services/PLL/CaseInspectionRequest"
    }
}
