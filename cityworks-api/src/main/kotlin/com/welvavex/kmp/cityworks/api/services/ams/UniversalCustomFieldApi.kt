/*
 * Declares one Ktorfit POST call that fetches CWFieldBase fields by type, plus a set of named
 * integer codes.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.CWFieldBase
import com.welvavex.kmp.cityworks.api.models.universalcustomfield.ByTypeApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

interface UniversalCustomFieldApi {
    @POST("Services/AMS/UniversalCustomField/ByType")
    suspend fun byType(@Body request: ByTypeApiRequest): ApiResponse<List<CWFieldBase>>

    companion object {
        const val BASE_URL = "Services/AMS/UniversalCustomField"

        // These are five distinct Int constants, 0 through 4. As const values they are inlined at
        // each use, so renumbering changes every compiled use.
        const val CONTRACT = 0
        const val CUSTOMER_CALL = 1
        const val INSPECTION = 2
        const val REQUEST = 3
        const val WORK_ORDER = 4
    }
}
