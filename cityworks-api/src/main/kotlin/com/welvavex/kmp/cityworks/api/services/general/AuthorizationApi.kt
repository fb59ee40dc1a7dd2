/*
 * Declares two Ktorfit POST endpoints for licence checks, each sending its request object as the
 * body. The feature check answers through ApiResponse with a Boolean, while the services check
 * returns LicensedServicesCheckApiResponse directly, without the ApiResponse wrapper.
 */
package com.welvavex.kmp.cityworks.api.services.general

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.authorization.LicensedFeatureCheckApiRequest
import com.welvavex.kmp.cityworks.api.models.authorization.LicensedServicesCheckApiRequest
import com.welvavex.kmp.cityworks.api.models.authorization.LicensedServicesCheckApiResponse
import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

interface AuthorizationApi {
    /**
     * Check whether the feature is licensed and returns T/F
     */
    @POST("${BASE_URL}/LicensedFeatureCheck")
    suspend fun licensedFeatureCheck(@Body request: LicensedFeatureCheckApiRequest):
            ApiResponse<Boolean>

    /**
     * Check the licensed services
     */
    @POST("${BASE_URL}/LicensedServicesCheck")
    suspend fun licensedServicesCheck(@Body request: LicensedServicesCheckApiRequest):
            LicensedServicesCheckApiResponse

    companion object {
        const val BASE_URL = "Services/General/Authorization"
    }
}
