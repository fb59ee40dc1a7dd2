/*
 * Declares the Ktorfit HTTP contract for case endpoints: each suspend method posts its request
 * object as the body to BASE_URL plus an action name, and the generated client returns it wrapped
 * in ApiResponse. The three create calls return one CaObjectItemBase, while getDefaultItemsList
 * returns a list of CaseData. The interface holds no state, so calls need no order.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaObjectItemBase
import com.welvavex.kmp.cityworks.api.models.pll.CaseData
import com.welvavex.kmp.cityworks.api.models.pll.case_.CaseCreateApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.case_.CaseCreateChildApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.case_.CaseCreateFromWorkOrderApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.case_.CaseGetDefaultItemsListApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

/**
 * Case service API
 */
interface CaseApi {
    companion object {
        /**
         * The prefix has no leading slash. For example, "$BASE_URL/CreateChild" becomes
         * "Services/PLL/Case/CreateChild", which the client resolves against its base URL.
         */
        const val BASE_URL = "Services/PLL/Case"
    }

    /**
     * Create Case item
     */
    @POST("$BASE_URL/Create")
    suspend fun create(@Body request: CaseCreateApiRequest): ApiResponse<CaObjectItemBase>

    /**
     * Create child case
     */
    @POST("$BASE_URL/CreateChild")
    suspend fun createChild(@Body request: CaseCreateChildApiRequest): ApiResponse<CaObjectItemBase>

    /**
     * Create a case from a work order
     */
    @POST("$BASE_URL/CreateFromWorkOrder")
    suspend fun createFromWorkOrder(@Body request: CaseCreateFromWorkOrderApiRequest): ApiResponse<CaObjectItemBase>

    /**
     * Get default items list
     */
    @POST("$BASE_URL/GetDefaultItemsList")
    suspend fun getDefaultItemsList(@Body request: CaseGetDefaultItemsListApiRequest): ApiResponse<List<CaseData>>
}
