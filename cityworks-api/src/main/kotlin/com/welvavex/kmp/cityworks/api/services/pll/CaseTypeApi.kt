/*
 * Declares the case-type lookup. It has a single body-less POST call that returns all case types
 * wrapped in ApiResponse.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaseTypeItemBase

import de.jensklingenberg.ktorfit.http.POST

interface CaseTypeApi {
    @POST("Services/PLL/CaseType/GetList")
    suspend fun getList(): ApiResponse<List<CaseTypeItemBase>>

    companion object {
        // This prefix matches the getList path, which the annotation still spells out in full.
        const val BASE_URL = "Services/PLL/CaseType"
    }
}
