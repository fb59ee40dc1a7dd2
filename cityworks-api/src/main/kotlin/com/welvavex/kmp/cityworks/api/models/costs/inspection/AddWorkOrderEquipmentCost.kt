package com.welvavex.kmp.cityworks.api.models.costs.inspection

import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A request model for adding Work Order based equipment cost to Inspection data
 *
 * @property workOrderId Unique identifier for the Work Order
 * @property workOrderSid System assigned unique identifier for a Work Order
 * @property entities A list of Work Order assets
 * @property taskIds A list of task IDs corresponding to the Work Order task IDs
 *
 * @see EquipmentCostBase
 */
@Serializable
data class AddWorkOrderEquipmentCost(

    @SerialName("WorkOrderId")
    var workOrderId: String? = null,

    @SerialName("WorkOrderSid")
    var workOrderSid: Long? = null,

    @SerialName("Entities")
    var entities: List<WorkOrderEntity>? = null,

    @SerialName("TaskIds")
    var taskIds: List<Int>? = null

) : EquipmentCostBase()
