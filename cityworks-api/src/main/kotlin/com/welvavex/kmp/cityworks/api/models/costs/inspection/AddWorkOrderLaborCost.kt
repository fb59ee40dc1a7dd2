/*
 * Serializable model that identifies a work order by string id or numeric sid, optionally with
 * entities and task ids, and inherits the remaining labor-cost fields from LaborCostBase.
 */
package com.welvavex.kmp.cityworks.api.models.costs.inspection

import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so callers may set any subset, and kotlinx Json omits these
 * defaults unless encodeDefaults is enabled.
 */
@Serializable
class AddWorkOrderLaborCost(
    @SerialName("WorkOrderId")
    var workOrderId: String? = null,
    @SerialName("WorkOrderSid")
    var workOrderSid: Long? = null,
    @SerialName("Entities")
    var entities: List<WorkOrderEntity>? = null,
    @SerialName("TaskIds")
    var taskIds: List<Int>? = null,
) : LaborCostBase()
