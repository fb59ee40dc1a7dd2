/*
 * Holds the kotlinx.serialization body for creating an inspection from a request, pairing a
 * template id with the entity, coordinates and request id.
 */
package com.welvavex.kmp.cityworks.api.models.inspection

import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so callers can set only the fields they need;
 * each SerialName fixes the exact JSON key.
 */
@Serializable
data class CreateInspectionFromServiceRequest(

    @SerialName("InspTemplateId")
    var inspTemplateId: Int? = null,

    @SerialName("EntityType")
    var entityType: String? = null,

    @SerialName("Entity")
    var entity: WorkOrderEntity? = null,

    @SerialName("X")
    var x: Double? = null,

    @SerialName("Y")
    var y: Double? = null,

    @SerialName("GetGisData")
    var getGisData: Boolean? = null,

    @SerialName("RequestId")
    var requestId: Int? = null

): PostInspectionBase(){

}
