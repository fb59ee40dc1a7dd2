package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaTaskCommentsItemBase
import com.welvavex.kmp.cityworks.api.models.pll.casetaskcomments.CaseTaskCommentsAddApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casetaskcomments.CaseTaskCommentsByCaTaskIdsApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

/**
 * Ktorfit declarations for the PLL Case Task Comments service.
 */
interface CaseTaskCommentsApi {
    /**
     * Calls POST `Services/PLL/CaseTaskComments/Add`.
     */
    @POST("Services/PLL/CaseTaskComments/Add")
    suspend fun add(@Body request: CaseTaskCommentsAddApiRequest): ApiResponse<CaTaskCommentsItemBase>

    /**
     * Calls POST `Services/PLL/CaseTaskComments/ByCaTaskIds`.
     */
    @POST("Services/PLL/CaseTaskComments/ByCaTaskIds")
    suspend fun byCaTaskIds(@Body request: CaseTaskCommentsByCaTaskIdsApiRequest): ApiResponse<List<CaTaskCommentsItemBase>>

    /**
     * Add and ByCaTaskIds both return CaTaskCommentsItemBase, Add a single item and ByCaTaskIds a
     * list. Both write this prefix out literally, so a rename must update the constant and the two
     * annotations together.
     */
    companion object {
        /**
         * Relative API base path for Case Task Comments endpoints.
         */
        const val BASE_URL = "Services/PLL/CaseTaskComments"
    }
}
