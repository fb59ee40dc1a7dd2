/*
 * Declares the POST calls on PLL case objects, which Ktorfit implements, each serializing its
 * request as the body and decoding an ApiResponse. update returns the changed CaObjectItemBase and
 * move returns only a GISPoint rather than the whole object. byIds loads a list of objects for a
 * batch of ids in one call.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.GISPoint
import com.welvavex.kmp.cityworks.api.models.pll.CaObjectItemBase
import com.welvavex.kmp.cityworks.api.models.pll.caseobject.CaseObjectByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.caseobject.CaseObjectMoveApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.caseobject.CaseObjectUpdateApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

/**
 * Ktorfit declaration for the PLL Case Object service.
 */
interface CaseObjectApi {
    /**
     * Calls POST `Services/PLL/CaseObject/Update`.
     */
    @POST("Services/PLL/CaseObject/Update")
    suspend fun update(@Body request: CaseObjectUpdateApiRequest): ApiResponse<CaObjectItemBase>

    /**
     * Calls POST `Services/PLL/CaseObject/Move`.
     */
    @POST("Services/PLL/CaseObject/Move")
    suspend fun move(@Body request: CaseObjectMoveApiRequest): ApiResponse<GISPoint>

    /**
     * Calls POST `Services/PLL/CaseObject/ByIds`.
     */
    @POST("Services/PLL/CaseObject/ByIds")
    suspend fun byIds(@Body request: CaseObjectByIdsApiRequest): ApiResponse<List<CaObjectItemBase>>

    /**
     * Each endpoint annotation carries its full literal path, so renaming this prefix leaves the
     * actual request paths unchanged.
     */
    companion object {
        /**
         * Relative API base path for Case Object endpoints.
         */
        const val BASE_URL = "Services/PLL/CaseObject"
    }
}
