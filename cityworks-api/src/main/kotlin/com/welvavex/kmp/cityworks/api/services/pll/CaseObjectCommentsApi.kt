/*
 * Declares Ktorfit POST calls for comments on PLL case objects, built from request types in the
 * casetaskcomments package. byCaObjectIds returns CaseCommentRecord entries, while add returns a
 * CaObjectCommentsItemBase, so reading comments back and adding one yield different model types.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaObjectCommentsItemBase
import com.welvavex.kmp.cityworks.api.models.pll.CaseCommentRecord
import com.welvavex.kmp.cityworks.api.models.pll.casetaskcomments.CaseObjectCommentsAddApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casetaskcomments.CaseObjectCommentsByCaObjectIdsApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

/**
 * Ktorfit declaration for the PLL Case Object Comments service.
 */
interface CaseObjectCommentsApi {
    /**
     * Calls POST `Services/PLL/CaseObjectComments/ByCaObjectIds`.
     */
    @POST("Services/PLL/CaseObjectComments/ByCaObjectIds")
    suspend fun byCaObjectIds(@Body request: CaseObjectCommentsByCaObjectIdsApiRequest): ApiResponse<List<CaseCommentRecord>>

    /**
     * Calls POST `Services/PLL/CaseObjectComments/Add`.
     */
    @POST("Services/PLL/CaseObjectComments/Add")
    suspend fun add(@Body request: CaseObjectCommentsAddApiRequest): ApiResponse<CaObjectCommentsItemBase>

    /**
     * Both annotations spell out their full path, so this prefix can drift from the real routes if
     * only one side is edited.
     */
    companion object {
        /**
         * Relative API base path for Case Object Comments endpoints.
         */
        const val BASE_URL = "Services/PLL/CaseObjectComments"
    }
}
