/*
 * Declares the two POST calls for PLL cases, and Ktorfit generates the client from them. create
 * sends a CaseCreateApiRequest and returns the new CaObjectItemBase, while getDefaultItemsList
 * returns a list of CaseData, each wrapped in ApiResponse.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaObjectItemBase
import com.welvavex.kmp.cityworks.api.models.pll.CaseData
import com.welvavex.kmp.cityworks.api.models.pll.case_.CaseCreateApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.case_.CaseGetDefaultItemsListApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

/**
 * Ktorfit declaration for the PLL Case service.
 */
interface CaseApi {
    /**
     * Calls POST `Services/PLL/Case/Create`.
     */
    @POST("Services/PLL/Case/Create")
    suspend fun create(@Body request: CaseCreateApiRequest): ApiResponse<CaObjectItemBase>

    /**
     * Calls POST `Services/PLL/Case/GetDefaultItemsList`.
     */
    @POST("Services/PLL/Case/GetDefaultItemsList")
    suspend fun getDefaultItemsList(@Body request: CaseGetDefaultItemsListApiRequest): ApiResponse<List<CaseData>>

    /**
     * Both endpoint annotations spell out their full path as a literal, so changing BASE_URL alone
     * does not move either request.
     */
    companion object {
        /**
         * Relative API base path for Case endpoints.
         */
        const val BASE_URL = "Services/PLL/Case"
    }
}
