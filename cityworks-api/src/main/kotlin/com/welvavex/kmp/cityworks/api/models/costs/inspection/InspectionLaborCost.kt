package com.welvavex.kmp.cityworks.api.models.costs.inspection

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A labor cost booked on an inspection.
 */
@Serializable
data class InspectionLaborCost(
    @SerialName("LaborCostId")
    var laborCostId: Int? = null,
    @SerialName("InspectionId")
    var inspectionId: Int? = null,
    @SerialName("EmployeeSid")
    var employeeSid: Int? = null,
    @SerialName("LaborName")
    var laborName: String? = null,
    @SerialName("Description")
    var description: String? = null,
    @SerialName("AcctNum")
    var acctNum: String? = null,
    @SerialName("CostCode")
    var costCode: String? = null,
    @SerialName("JobCode")
    var jobCode: String? = null,
    @SerialName("Hours")
    var hours: Double? = null,
    @SerialName("Cost")
    var cost: Double? = null,
    @SerialName("StartDate")
    var startDate: String? = null,
    @SerialName("FinishDate")
    var finishDate: String? = null,
    @SerialName("TransDate")
    var transDate: String? = null,
)
