/*
 * Declares the subtype lookup. It has a single body-less POST call that returns all subtypes
 * wrapped in ApiResponse.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.SubTypeItemBase

import de.jensklingenberg.ktorfit.http.POST

interface SubTypeApi {
    @POST("Services/PLL/SubType/GetList")
    suspend fun getList(): ApiResponse<List<SubTypeItemBase>>

    companion object {
        // This prefix matches the getList path, which the annotation still spells out in full.
        const val BASE_URL = "Services/PLL/SubType"
    }
}
