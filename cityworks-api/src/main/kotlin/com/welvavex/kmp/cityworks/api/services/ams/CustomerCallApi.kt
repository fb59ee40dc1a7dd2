/*
 * Declares the customer-call endpoints that read caller information for service requests by ID and
 * update one caller record.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.servicerequest.ByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.servicerequest.ServiceRequestCallerInfo

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

@Suppress("unused")
interface CustomerCallApi {

    companion object {
        const val BASE_URL = "Services/AMS/CustomerCall"
    }

    @POST("$BASE_URL/ByRequestIds")
    suspend fun fetchCallerInfos(
        @Body request: ByIdsApiRequest,
    ): ApiResponse<List<ServiceRequestCallerInfo>>?

    @POST("$BASE_URL/Update")
    suspend fun updateCallerInfo(@Body callerInfoRequest: ServiceRequestCallerInfo): ApiResponse<ServiceRequestCallerInfo>?

}
