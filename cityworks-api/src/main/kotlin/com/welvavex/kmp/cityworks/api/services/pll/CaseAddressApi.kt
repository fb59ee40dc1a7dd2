package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaAddressItemBase
import com.welvavex.kmp.cityworks.api.models.pll.caseaddress.CaseAddressAddApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.caseaddress.CaseAddressByCaObjectIdsApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

/**
 * Ktorfit declaration for the PLL Case Address service.
 */
interface CaseAddressApi {
    /**
     * Calls POST `Services/PLL/CaseAddress/ByCaObjectIds`.
     */
    @POST("Services/PLL/CaseAddress/ByCaObjectIds")
    suspend fun byCaObjectIds(@Body request: CaseAddressByCaObjectIdsApiRequest): ApiResponse<List<CaAddressItemBase>>

    /**
     * Calls POST `Services/PLL/CaseAddress/Add`.
     */
    @POST("Services/PLL/CaseAddress/Add")
    suspend fun add(@Body request: CaseAddressAddApiRequest): ApiResponse<CaAddressItemBase>

    companion object {
        /**
         * Relative API base path for Case Address endpoints.
         */
        const val BASE_URL = "Services/PLL/CaseAddress"
    }
}
