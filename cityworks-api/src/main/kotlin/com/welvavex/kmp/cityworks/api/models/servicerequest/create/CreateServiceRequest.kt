/*
 * Holds the request body for creating a service request as one serializable data class, mapping
 * each Kotlin property to a capitalized JSON key through its SerialName. Every property has a
 * default, either null, false or an empty value, so a caller can build an instance with only the
 * fields it has and fill in more later through the mutable vars.
 */
package com.welvavex.kmp.cityworks.api.models.servicerequest.create

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Under a default kotlinx.serialization Json setup, properties still at their defaults are left
 * out of the output. An instance that only sets problemSid is sent without callerIsFollowUpCall or
 * callerIsOwner, not with them as false, unless encodeDefaults is turned on.
 */
@Serializable
data class CreateServiceRequest(

	@SerialName("CallerAcctNum")
	var callerAcctNum: String? = null,

	@SerialName("CallerAddress")
	var callerAddress: String? = null,

	@SerialName("CallerAptNum")
	var callerAptNum: String? = null,

	@SerialName("CallerCallTime")
	var callerCallTime: String? = null,

	@SerialName("CallerCellPhone")
	var callerCellPhone: String? = null,

	@SerialName("CallerCity")
	var callerCity: String? = null,

	@SerialName("CallerComments")
	var callerComments: String? = null,

	@SerialName("CallerDistrict")
	var callerDistrict: String? = null,

	@SerialName("CallerEmail")
	var callerEmail: String? = null,

	@SerialName("CallerFax")
	var callerFax: String? = null,

	@SerialName("CallerFirstName")
	var callerFirstName: String? = null,

	@SerialName("CallerHomePhone")
	var callerHomePhone: String? = null,

	@SerialName("CallerLastName")
	var callerLastName: String? = null,

	@SerialName("CallerIsFollowUpCall")
	var callerIsFollowUpCall: Boolean = false,

	@SerialName("CallerIsOwner")
	var callerIsOwner: Boolean = false,

	@SerialName("CallerOtherPhone")
	var callerOtherPhone: String? = null,

	@SerialName("CallerState")
	var callerState: String? = null,

	@SerialName("CallerType")
	var callerType: String? = null,

	@SerialName("CallerWorkPhone")
	var callerWorkPhone: String? = null,

	@SerialName("CallerZip")
	var callerZip: String? = null,

	@SerialName("InitiatedByApp")
	var initiatedByApp: String? = null,

	@SerialName("ProblemSid")
	var problemSid: String? = null,

	@SerialName("InspectionIds")
	var inspectionIds: List<Int>? = null,

	@SerialName("WorkOrderIds")
	var workOrderIds: List<Int>? = null,

	@SerialName("DateDispatchTo")
	var dispatchToDate: String? = null,

	@SerialName("RequestId")
	var requestId: Int? = null,

	@SerialName("VcsWKID")
	var vcsWKID: Int? = null,

	@SerialName("WKID")
	var wkid: Int? = null,

	@SerialName("WKT")
	var wkt: String? = null,

	@SerialName("X")
	var x: Double? = null,

	@SerialName("Y")
	var y: Double? = null
) : PostServiceRequestBase()
