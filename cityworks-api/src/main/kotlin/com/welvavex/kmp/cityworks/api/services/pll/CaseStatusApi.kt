package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaseStatusItem

import de.jensklingenberg.ktorfit.http.POST

/**
 * Ktorfit declaration for the PLL Case Status service.
 */
interface CaseStatusApi {
    /**
     * Calls POST `Services/PLL/CaseStatus/GetList`.
     */
    @POST("Services/PLL/CaseStatus/GetList")
    suspend fun getList(): ApiResponse<List<CaseStatusItem>>

    /**
     * GetList takes no body yet still posts to this prefix, which its annotation writes out
     * literally.
     */
    companion object {
        /**
         * Relative API base path for Case Status endpoints.
         */
        const val BASE_URL = "Services/PLL/CaseStatus"
    }
}
