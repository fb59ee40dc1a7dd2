package com.welvavex.kmp.cityworks.api.models.costs.inspection

import com.welvavex.kmp.cityworks.api.models.costs.CostUsage
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents a Cityworks Equipment Cost affiliated with an Inspection.
 * @param inspectionId The uniquely assigned integer ID of an inspection assigned by Cityworks.
 */
@Serializable
data class InspectionEquipmentCost(
    /** A Cityworks string identifier for the account associated with an equipment cost. */
    @SerialName("AcctNum")
    var acctNum: String? = null,

    /** A Cityworks decimal value representation of the cost assigned to an equipment cost. The rate increment (daily/hourly) of equipment is dependent upon the usage (hours/units required) this cost represents. */
    @SerialName("Cost")
    var cost: Double? = null,

    /** A Cityworks string representation of the purpose/information of an equipment cost. */
    @SerialName("Description")
    var description: String? = null,

    /** A Cityworks integer assigned to the object class domain for this equipment cost. */
    @SerialName("DomainId")
    var domainId: Int? = null,

    /** A Cityworks string identifier representation associated with an entity type this equipment cost is affiliated with. */
    @SerialName("EntityType")
    var entityType: String? = null,

    /** A Cityworks identifier representing a unique entity this equipment cost is affiliated with. */
    @SerialName("EntityUid")
    var entityUid: String? = null,

    /** A Cityworks unique integer ID assigned to an equipment cost. */
    @SerialName("EquipmentCostId")
    var equipmentCostId: Int? = null,

    /** A Cityworks keyword for the equipment provided for this equipment cost. */
    @SerialName("EquipmentSid")
    var equipmentSid: Int? = null,

    /** A Cityworks string identifier representation associated with an equipment used for this cost. */
    @SerialName("EquipmentUid")
    var equipmentUid: String? = null,

    /** A Cityworks integer assigned to operator associated with this equipment cost. */
    @SerialName("OperatorId")
    var operatorId: Int? = null,

    /** A Cityworks datetime representation of the finishing date of this equipment usage. */
    @SerialName("FinishDate")
    var finishDate: String? = null,

    /** A Cityworks decimal value representation of hours required for the usage of this equipment cost. */
    @SerialName("HoursRequired")
    var hoursRequired: Double? = null,

    /** A Cityworks integer assigned to the inspection this equipment cost is affiliated with. */
    @SerialName("InspectionId")
    var inspectionId: Int? = null,

    /** A Cityworks keyword for the rate type of this equipment cost. */
    @SerialName("RateType")
    var rateType: EquipmentRateType? = null,

    /** A Cityworks integer assigned to a reservation transaction assigned to this equipment cost. */
    @SerialName("ReserveTransId")
    var reserveTransId: Int? = null,

    /** A Cityworks string for the source of this equipment cost. */
    @SerialName("Source")
    var source: String? = null,

    /** A Cityworks DateTime representation of the starting date of this equipment usage. */
    @SerialName("StartDate")
    var startDate: String? = null,

    /** A Cityworks DateTime representation of the transaction date for this equipment cost. */
    @SerialName("TransDate")
    var transDate: String? = null,

    /** A Cityworks decimal representation of units required for the usage of this equipment cost. */
    @SerialName("UnitsRequired")
    var unitsRequired: Double? = null,

    /** A Cityworks keyword representation of the type of usage for this equipment cost. */
    @SerialName("UsageType")
    var usageType: CostUsage? = null
)
