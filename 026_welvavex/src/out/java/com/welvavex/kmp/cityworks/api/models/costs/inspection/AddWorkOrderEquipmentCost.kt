/*
 * Serializable model that adds a work order's string id, numeric sid and entity list to
 * EquipmentCostBase.
 */
package com.welvavex.kmp.cityworks.api.models.costs.inspection

import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each added field defaults to null, so any of them may be left out when decoding or constructing.
 */
@Serializable
data class AddWorkOrderEquipmentCost (
    @SerialName("WorkOrderId")
    var workOrderId: String? = null,
    @SerialName("WorkOrderSid")
    var workOrderSid: Long? = null,
    @SerialName("Entities")
    var entities: List<WorkOrderEntity>? = null,
) : EquipmentCostBase()
