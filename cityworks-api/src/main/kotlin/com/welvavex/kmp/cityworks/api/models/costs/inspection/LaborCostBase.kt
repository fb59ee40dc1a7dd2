/*
 * Holds the labor cost fields of an inspection as a mutable, serializable record. Each property
 * maps one to one onto a PascalCase key, such as Hours or EmployeeSids. It has no logic of its
 * own, so the kotlinx.serialization plugin builds its encoder and decoder from the constructor.
 */
package com.welvavex.kmp.cityworks.api.models.costs.inspection

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When a key is missing from decoded input, the property keeps its constructor default. The
 * employee flags default to false, Description to an empty string, and every other property to
 * null. Because the class is open, other models can extend it.
 */
@Serializable
open class LaborCostBase (
    @SerialName(value="AcctNum")
    var acctNum: String? = null,
    @SerialName(value="Description")
    var description: String? = "",
    @SerialName(value="EmployeeBenefit")
    var employeeBenefit: Boolean? = false,
    @SerialName(value="EmployeeCostCodes")
    var employeeCostCodes: List<String>? = null,
    @SerialName(value="EmployeeJobCode")
    var employeeJobCode: String? = null,
    @SerialName(value="EmployeeHoliday")
    var employeeHoliday: Boolean? = false,
    @SerialName(value="EmployeeOther")
    var employeeOther: Boolean? = false,
    @SerialName(value="EmployeeOverhead")
    var employeeOverhead: Boolean? = false,
    @SerialName(value="EmployeeOvertime")
    var employeeOvertime: Boolean? = false,
    @SerialName(value="EmployeeRegular")
    var employeeRegular: Boolean? = false,
    @SerialName(value="EmployeeShiftDiff")
    var employeeShiftDiff: Boolean? = false,
    @SerialName(value="EmployeeSids")
    var employeeSids: List<Int>? = null,
    @SerialName(value="EmployeeStandby")
    var employeeStandby: Boolean? = false,
    @SerialName(value="FinishDate")
    var finishDate: String? = null,
    @SerialName(value="Hours")
    var hours: Double? = null,
    @SerialName(value="StartDate")
    var startDate: String? = null,
    @SerialName(value="EntityType")
    var entityType: String? = null,
    @SerialName(value="EntityUid")
    var entityUid: String? = null

)
