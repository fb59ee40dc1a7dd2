/*
 * Declares a Ktorfit client for Storeroom. The stock call POSTs a StockApiRequest and decodes
 * StorermStock items, and the storerooms call decodes CodeDesc items. Both replies come wrapped in
 * ApiResponse, and the two calls share no state.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.CodeDesc
import com.welvavex.kmp.cityworks.api.models.storeroom.StockApiRequest
import com.welvavex.kmp.cityworks.api.models.storeroom.StoreroomsApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.storeroom.StorermStock

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

interface StoreroomApi {

    @POST("Services/AMS/Storeroom/Stock")
    suspend fun stock(@Body request: StockApiRequest): ApiResponse<List<StorermStock>>

    @POST("Services/AMS/Storeroom/Storerooms")
    suspend fun storerooms(@Body request: StoreroomsApiRequest): ApiResponse<List<CodeDesc>>

    companion object {
        // The paths above repeat this prefix literally, so it does not feed into them.
        const val BASE_URL = "Services/AMS/Storeroom"
    }
}
