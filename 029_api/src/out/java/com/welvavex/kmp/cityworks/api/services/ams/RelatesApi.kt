/*
 * Declares a Ktorfit client for one Relates endpoint, plus string constants used to fill its
 * request. Ktorfit generates the implementation, and the suspend call POSTs a serialized
 * ByTableName body and decodes the reply as an ApiResponse list of RelEmpToField.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.relates.ByTableName
import com.welvavex.kmp.cityworks.api.models.relates.RelEmpToField

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

interface RelatesApi {

    @POST("Services/AMS/Relates/ByTableName")
    suspend fun byTableName(
        @Body requestApi: ByTableName,
    ): ApiResponse<List<RelEmpToField>>

    companion object {
        const val BASE_URL = "Services/AMS/Relates"

        // The interface never reads these table and field name values itself, so callers must
        // place them into the ByTableName request.
        const val TABLE_NAME_TYPE_WORKORDER = "WORKORDER"
        const val TABLE_NAME_TYPE_REQUEST = "REQUEST"
        const val TABLE_NAME_TYPE_INSPECTION = "INSPECTION"

        /*
            Relates field name types
         */
        const val FIELD_NAME_TYPE_SUPERVISOR = "SUPERVISOR"
        const val FIELD_NAME_TYPE_DISPATCH_TO = "DISPATCHTO"
        const val FIELD_NAME_TYPE_INITIATED_BY = "INITIATEDBY"
        const val FIELD_NAME_TYPE_SUBMIT_TO = "SUBMITTO"
        const val FIELD_NAME_TYPE_WORK_COMPLETED_BY = "WORKCOMPLETEDBY"
    }
}
