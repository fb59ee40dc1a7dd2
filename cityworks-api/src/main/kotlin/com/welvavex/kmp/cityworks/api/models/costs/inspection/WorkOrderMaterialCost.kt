package com.welvavex.kmp.cityworks.api.models.costs.inspection

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A material cost booked on a work order.
 */
@Serializable
data class WorkOrderMaterialCost(
    @SerialName("MaterialCostId")
    var materialCostId: Int? = null,
    @SerialName("MaterialSid")
    var materialSid: Int? = null,
    @SerialName("MaterialUid")
    var materialUid: String? = null,
    @SerialName("Description")
    var description: String? = null,
    @SerialName("AcctNum")
    var acctNum: String? = null,
    @SerialName("Units")
    var units: Double? = null,
    @SerialName("Cost")
    var cost: Double? = null,
    @SerialName("Estimated")
    var estimated: Boolean? = null,
    @SerialName("Source")
    var source: String? = null,
    @SerialName("TransDate")
    var transDate: String? = null,
    @SerialName("WorkOrderId")
    var workOrderId: String? = null,
    @SerialName("WorkOrderSid")
    var workOrderSid: Long? = null,
    @SerialName("WOTaskId")
    var woTaskId: Int? = null,
)
