/*
 * Holds one equipment cost entry for a work order as it travels through kotlinx.serialization,
 * with each @SerialName giving the exact JSON key for its property. Dates stay raw strings, with
 * no parsing or time-zone handling, while rate and usage values decode through the
 * EquipmentRateType and CostUsage serializers.
 */
package com.welvavex.kmp.cityworks.api.models.costs.inspection

import com.welvavex.kmp.cityworks.api.models.costs.CostUsage
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so a payload may leave out any key or send an
 * explicit null and still decode. Because the properties are var, callers can change an instance
 * in place after decoding, and copy() still works.
 */
@Serializable
data class WorkOrderEquipmentCost(
    @SerialName("AcctNum")
    var acctNum: String? = null,
    @SerialName("Cost")
    var cost: Double? = null,
    @SerialName("Description")
    var description: String? = null,
    @SerialName("DomainId")
    var domainId: Int? = null,
    @SerialName("EntityType")
    var entityType: String? = null,
    @SerialName("EntityUid")
    var entityUid: String? = null,
    @SerialName("EquipmentCostId")
    var equipmentCostId: Int? = null,
    @SerialName("EquipmentSid")
    var equipmentSid: Int? = null,
    @SerialName("OperatorId")
    var operatorId: Int? = null,
    @SerialName("EquipmentUid")
    var equipmentUid: String? = null,
    @SerialName("FinishDate")
    var finishDate: String? = null,
    @SerialName("HoursRequired")
    var hoursRequired: Double? = null,
    @SerialName("RateType")
    var rateType: EquipmentRateType? = null,
    @SerialName("ReserveTransId")
    var reserveTransId: Int? = null,
    @SerialName("Source")
    var source: String? = null,
    @SerialName("StartDate")
    var startDate: String? = null,
    @SerialName("TaskName")
    var taskName: String? = null,
    @SerialName("TransDate")
    var transDate: String? = null,
    @SerialName("UnitsRequired")
    var unitsRequired: Double? = null,
    @SerialName("UsageType")
    var usageType: CostUsage? = null,
    @SerialName("WorkOrderId")
    var workOrderId: String? = null,
    @SerialName("WorkOrderSid")
    var workOrderSid: Long? = null,
    @SerialName("WOTaskId")
    var woTaskId: Int? = null
)
