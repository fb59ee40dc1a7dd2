/*
 * Declares the Ktorfit client for relation lookups. It has one POST that sends a ByTableName body
 * and decodes a list of RelEmpToField, and one GET with no body that lists equipment cost
 * operators. It also holds string constants for table and field names.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.relates.ByTableName
import com.welvavex.kmp.cityworks.api.models.relates.EquipmentCostOperator
import com.welvavex.kmp.cityworks.api.models.relates.RelEmpToField

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.GET
import de.jensklingenberg.ktorfit.http.POST

interface RelatesApi {

    @POST(BASE_URL + "/ByTableName")
    suspend fun byTableName(@Body requestApi: ByTableName): ApiResponse<List<RelEmpToField>>

    /**
     * This endpoint uses GET rather than the POST used by byTableName, so it sends no request
     * body.
     */
    @GET(BASE_URL + "/EquipmentCostOperator")
    suspend fun equipmentCostOperator(): ApiResponse<List<EquipmentCostOperator>>

    companion object {
        const val BASE_URL = "Services/AMS/Relates"
        // Table-name and field-name values are kept as upper-case string constants. Neither group
        // is referenced by the two methods in this interface.
        const val TABLE_NAME_TYPE_WORKORDER = "WORKORDER"
        const val TABLE_NAME_TYPE_INSPECTION = "INSPECTION"
        const val TABLE_NAME_TYPE_REQUEST = "REQUEST"

        const val FIELD_NAME_TYPE_SUPERVISOR = "SUPERVISOR"
        const val FIELD_NAME_TYPE_INITIATED_BY = "INITIATEDBY"
        const val FIELD_NAME_TYPE_SUBMIT_TO = "SUBMITTO"
        const val FIELD_NAME_TYPE_DISPATCH_TO = "DISPATCHTO"
        const val FIELD_NAME_TYPE_WORK_COMPLETED_BY = "WORKCOMPLETEDBY"
    }
}
