package com.welvavex.kmp.cityworks.api.models.crew

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Employee class.
 */
@Serializable
data class EmployeeBase(

    @SerialName("AdDomain")
    val adDomain: String? = null,

    @SerialName("BenefitRate")
    val benefitRate: Double? = null,

    @SerialName("BenefitType")
    val benefitType: RateAddMethod? = null,

    @SerialName("DefaultImgPath")
    val defaultImgPath: String? = null,

    @SerialName("DomainId")
    val domainId: Int? = null,

    @SerialName("Email")
    val email: String? = null,

    @SerialName("EmailReq")
    val emailReq: String? = null,

    @SerialName("EmployeeId")
    val employeeId: String? = null,

    @SerialName("EmployeeSid")
    val employeeSid: Int? = null,

    @SerialName("FirstName")
    val firstName: String? = null,

    @SerialName("FullName")
    val fullName: String? = null,

    @SerialName("HolidayRate")
    val holidayRate: Double? = null,

    @SerialName("HolidayType")
    val holidayType: RateAddMethod? = null,

    @SerialName("HourlyRate")
    val hourlyRate: Double? = null,

    @SerialName("IsActive")
    val isActive: Boolean? = null,

    @SerialName("LastName")
    val lastName: String? = null,

    @SerialName("LoginName")
    val loginName: String? = null,

    @SerialName("MapServiceId")
    val mapServiceId: Int? = null,

    @SerialName("MiddleInitial")
    val middleInitial: String? = null,

    @SerialName("MobileMapCacheId")
    val mobileMapCacheId: Int? = null,

    @SerialName("Organization")
    val organization: String? = null,

    @SerialName("OtherRate")
    val otherRate: Double? = null,

    @SerialName("OtherRateType")
    val otherRateType: RateAddMethod? = null,

    @SerialName("OverheadRate")
    val overheadRate: Double? = null,

    @SerialName("OverheadType")
    val overheadType: RateAddMethod? = null,

    @SerialName("OvertimeRate")
    val overtimeRate: Double? = null,

    @SerialName("OvertimeType")
    val overtimeType: RateAddMethod? = null,

    @SerialName("Pager")
    val pager: String? = null,

    @SerialName("Password")
    val password: String? = null,

    @SerialName("ShiftDiffRate")
    val shiftDiffRate: Double? = null,

    @SerialName("ShiftDiffType")
    val shiftDiffType: RateAddMethod? = null,

    @SerialName("StandbyRate")
    val standbyRate: Double? = null,

    @SerialName("StandbyType")
    val standbyType: RateAddMethod? = null,

    @SerialName("StoreroomDomainId")
    val storeroomDomainId: Int? = null,

    @SerialName("Title")
    val title: String? = null,

    @SerialName("UniqueName")
    val uniqueName: String? = null,

    @SerialName("WorkPhone")
    val workPhone: String? = null
)
