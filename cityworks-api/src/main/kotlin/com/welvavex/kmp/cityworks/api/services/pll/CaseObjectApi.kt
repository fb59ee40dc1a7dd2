/*
 * Declares the Ktorfit contract for case object endpoints: each suspend method posts one request
 * model as the body to BASE_URL plus an action. byIds returns a list of CaObjectItemBase,
 * createCaseFromServiceRequest and update return a single one, and move returns the resulting
 * GISPoint. The interface holds no state, so calls need no order.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.GISPoint
import com.welvavex.kmp.cityworks.api.models.pll.CaObjectItemBase
import com.welvavex.kmp.cityworks.api.models.pll.caseobject.CaseObjectByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.caseobject.CaseObjectCreateCaseFromServiceRequestApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.caseobject.CaseObjectMoveApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.caseobject.CaseObjectUpdateApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

/**
 * Case Object service API
 */
interface CaseObjectApi {
    /**
     * The constant must be compile-time (const val) so annotation arguments can embed it through
     * string templates.
     */
    companion object {
        /**
         * Every endpoint path is built on this prefix. For example, "$BASE_URL/Move" expands to
         * "Services/PLL/CaseObject/Move", so changing it moves all four endpoints together.
         */
        const val BASE_URL = "Services/PLL/CaseObject"
    }

    /**
     * Returns a list of CaseObjects by ids
     */
    @POST("$BASE_URL/ByIds")
    suspend fun byIds(@Body request: CaseObjectByIdsApiRequest): ApiResponse<List<CaObjectItemBase>>

    /**
     * Create a new Case with the ServiceRequest information
     */
    @POST("$BASE_URL/CreateCaseFromServiceRequest")
    suspend fun createCaseFromServiceRequest(@Body request: CaseObjectCreateCaseFromServiceRequestApiRequest): ApiResponse<CaObjectItemBase>

    /**
     * Move a Case Object
     */
    @POST("$BASE_URL/Move")
    suspend fun move(@Body request: CaseObjectMoveApiRequest): ApiResponse<GISPoint>

    /**
     * Update a CaseObject
     */
    @POST("$BASE_URL/Update")
    suspend fun update(@Body request: CaseObjectUpdateApiRequest): ApiResponse<CaObjectItemBase>
}
