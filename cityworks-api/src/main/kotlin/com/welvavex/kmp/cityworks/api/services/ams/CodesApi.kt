/*
 * Declares one POST endpoint that fetches codes by code type. It returns its own
 * ByCodeTypeApiResponse type instead of the generic ApiResponse wrapper used by most sibling
 * interfaces.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.models.codes.ByCodeTypeApiRequest
import com.welvavex.kmp.cityworks.api.models.codes.ByCodeTypeApiResponse

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

@Suppress("unused")
interface CodesApi {

    companion object {
        const val BASE_URL = "Services/AMS/Codes"
    }

    @POST("$BASE_URL/ByCodeType")
    suspend fun byCodeType(@Body request: ByCodeTypeApiRequest): ByCodeTypeApiResponse?
}
