/*
 * Holds a request payload for adding material costs to a work order, mapped to PascalCase JSON
 * keys through SerialName, naming the work order by id or sid alongside material sids, units,
 * date, account, entities and tasks.
 */
package com.welvavex.kmp.cityworks.api.models.costs.inspection

import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts missing keys; units starts at 0.0 rather than
 * null, and the var properties can be set after construction.
 */
@Serializable
data class AddWorkOrderMaterialCost(

    @SerialName("AcctNum")
    var acctNum: String? = null,

    @SerialName("Estimated")
    val estimated: Boolean? = null,

    @SerialName("MaterialSids")
    val materialSids: List<Int>? = null,

    @SerialName("TransDate")
    val transDate: String? = null,

    @SerialName("Units")
    var units: Double? = 0.0,

    @SerialName("WorkOrderId")
    var workOrderId: String? = null,

    @SerialName("WorkOrderSid")
    var workOrderSid: Long? = null,

    @SerialName("Entities")
    var entities: List<WorkOrderEntity>? = null,

    @SerialName("Source")
    val source: String? = null,

    @SerialName("TaskIds")
    var taskIds: List<Int>? = null
)
