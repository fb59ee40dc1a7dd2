/*
 * Holds a service request's caller and contact details as a plain value that kotlinx.serialization
 * maps to and from the wire form. Every property is nullable and defaults to null. A payload can
 * therefore carry any subset of the keys, and each missing key decodes to null instead of failing.
 */
package com.welvavex.kmp.cityworks.api.models.servicerequest

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ServiceRequestCallerInfo(
    @SerialName("AcctNum") val acctNum: String? = null,
    @SerialName("AptNum") val aptNum: String? = null,
    @SerialName("CCX") val cCX: Double? = null,
    @SerialName("CCY") val cCY: Double? = null,
    @SerialName("CCZ") val cCZ: Double? = null,
    @SerialName("CallerType") val callerType: String? = null,
    @SerialName("CellPhone") val cellPhone: String? = null,
    @SerialName("Comments") val comments: String? = null,
    @SerialName("CustAddType") val custAddType: String? = null,
    @SerialName("CustAddress") val custAddress: String? = null,
    @SerialName("CustCallback") val custCallback: Boolean? = null,
    @SerialName("CustCity") val custCity: String? = null,
    @SerialName("CustContact") val custContact: Boolean? = null,
    @SerialName("CustDistrict") val custDistrict: String? = null,
    @SerialName("CustState") val custState: String? = null,
    @SerialName("CustZip") val custZip: String? = null,
    @SerialName("DateTimeCall") val dateTimeCall: String? = null,
    @SerialName("Email") val email: String? = null,
    @SerialName("Employee") val employee: String? = null,
    @SerialName("EmployeeSid") val employeeSid: Int? = null,
    @SerialName("Fax") val fax: String? = null,
    @SerialName("FirstName") val firstName: String? = null,
    @SerialName("HomePhone") val homePhone: String? = null,
    @SerialName("IncidentNum") val incidentNum: Int? = null,
    @SerialName("IsFollowUpCall") val isFollowUpCall: Boolean? = null,
    @SerialName("IsResident") val isResident: Boolean? = null,
    @SerialName("LastName") val lastName: String? = null,
    @SerialName("MiddleInitial") val middleInitial: String? = null,
    @SerialName("OtherPhone") val otherPhone: String? = null,
    @SerialName("ProbDetails") val probDetails: String? = null,
    @SerialName("RequestId") val requestId: Int? = null,
    @SerialName("Text1") val text1: String? = null,
    @SerialName("Text2") val text2: String? = null,
    @SerialName("Text3") val text3: String? = null,
    @SerialName("Text4") val text4: String? = null,
    @SerialName("Text5") val text5: String? = null,
    @SerialName("Title") val title: String? = null,
    @SerialName("WorkPhone") val workPhone: String? = null
)
