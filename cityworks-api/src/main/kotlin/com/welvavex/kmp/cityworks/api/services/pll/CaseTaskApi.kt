/*
 * Declares the Ktorfit POST calls for PLL case tasks, each sending a serialized request body and
 * decoding an ApiResponse. update, setResult and add each return the single resulting CaTaskItem,
 * and byCaObjectId lists the tasks of one case object. search returns only the matching task ids
 * as Long values, so a caller who needs full records passes those ids to byIds in a second call.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaTaskItem
import com.welvavex.kmp.cityworks.api.models.pll.casetask.CaseTaskAddApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casetask.CaseTaskByCaObjectIdApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casetask.CaseTaskByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casetask.CaseTaskSearchApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casetask.CaseTaskSetResultApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casetask.CaseTaskUpdateApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

/**
 * Ktorfit declaration for the PLL Case Task service.
 */
interface CaseTaskApi {
    /**
     * Calls POST `Services/PLL/CaseTask/Update`.
     */
    @POST("Services/PLL/CaseTask/Update")
    suspend fun update(@Body request: CaseTaskUpdateApiRequest): ApiResponse<CaTaskItem>

    /**
     * Calls POST `Services/PLL/CaseTask/SetResult`.
     */
    @POST("Services/PLL/CaseTask/SetResult")
    suspend fun setResult(@Body request: CaseTaskSetResultApiRequest): ApiResponse<CaTaskItem>

    /**
     * Calls POST `Services/PLL/CaseTask/Add`.
     */
    @POST("Services/PLL/CaseTask/Add")
    suspend fun add(@Body request: CaseTaskAddApiRequest): ApiResponse<CaTaskItem>

    /**
     * Calls POST `Services/PLL/CaseTask/ByCaObjectId`.
     */
    @POST("Services/PLL/CaseTask/ByCaObjectId")
    suspend fun byCaObjectId(@Body request: CaseTaskByCaObjectIdApiRequest): ApiResponse<List<CaTaskItem>>

    /**
     * Calls POST `Services/PLL/CaseTask/Search`.
     */
    @POST("Services/PLL/CaseTask/Search")
    suspend fun search(@Body request: CaseTaskSearchApiRequest): ApiResponse<List<Long>>

    /**
     * Calls POST `Services/PLL/CaseTask/ByIds`.
     */
    @POST("Services/PLL/CaseTask/ByIds")
    suspend fun byIds(@Body request: CaseTaskByIdsApiRequest): ApiResponse<List<CaTaskItem>>

    /**
     * All six annotated paths repeat this prefix literally, so changing it alone leaves every
     * request path as it was. Any route change has to be made in each annotation.
     */
    companion object {
        /**
         * Relative API base path for Case Task endpoints.
         */
        const val BASE_URL = "Services/PLL/CaseTask"
    }
}
