/*
 * Declares the user lookup. It has a single body-less POST call that returns the user list wrapped
 * in ApiResponse.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.UserItem

import de.jensklingenberg.ktorfit.http.POST

interface CaseUserApi {

    @POST("Services/PLL/User/GetUsers")
    suspend fun getUsers(): ApiResponse<List<UserItem>>

    companion object {
        // This prefix matches the GetUsers path written out in full above.
        const val BASE_URL = "Services/PLL/User"
    }
}
