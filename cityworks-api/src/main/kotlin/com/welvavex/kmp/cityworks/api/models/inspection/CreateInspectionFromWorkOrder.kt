/*
 * Models a serializable request for creating an inspection from a work order, mapping each
 * property to a capitalized JSON key.
 */
package com.welvavex.kmp.cityworks.api.models.inspection

import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All properties default to null; with kotlinx's default encodeDefaults=false, unset ones are left
 * out of the encoded JSON.
 */
@Serializable
data class CreateInspectionFromWorkOrder(
    @SerialName("InspTemplateId")var inspTemplateId: Int? = null ,
    @SerialName("EntityType")var entityType: String? = null ,
    @SerialName("Entity")var entity: WorkOrderEntity? = null ,
    @SerialName("GetGisData")var getGisData: Boolean? = null ,
    @SerialName("X")var x: Double? = null ,
    @SerialName("Y")var y: Double? = null ,
    @SerialName("InspectionId")var inspectionId: Int? = null ,
    @SerialName("WorkOrderId")var workOrderId: String? = null ,
    @SerialName("WorkOrderSid")var workOrderSid: Long? = null
):PostInspectionBase()
