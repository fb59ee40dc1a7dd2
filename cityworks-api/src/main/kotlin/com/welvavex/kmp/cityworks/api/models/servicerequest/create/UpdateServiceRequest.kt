/*
 * Holds the fields of a service-request update as a kotlinx serializable data class, with each
 * Kotlin property mapped to a PascalCase JSON key through SerialName. Every property is a nullable
 * var defaulting to null, so a caller can build an instance with only the fields it needs and then
 * set more before encoding.
 */
package com.welvavex.kmp.cityworks.api.models.servicerequest.create

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * With the library's default Json settings, properties still equal to their null default are not
 * encoded, so unset fields drop out of the JSON unless encodeDefaults is enabled. WorkOrderIds is
 * a list of strings, while CaseIds and InspectionIds are lists of ints.
 */
@Suppress("MemberVisibilityCanBePrivate", "CanBeParameter")
@Serializable
data class UpdateServiceRequest(
        @SerialName("RequestId")
        var requestId: Int? = null,
        @SerialName("CaseIds")
        var caseIds: List<Int>? = null,
        @SerialName("Category")
        var category: String? = null,
        @SerialName("DispatchOpenBySid")
        var dispatchOpenBySid: Int? = null,
        @SerialName("District")
        var district: String? = null,
        @SerialName("Effort")
        var effort: Double? = null,
        @SerialName("Emergency")
        var emergency: Boolean? = null,
        @SerialName("InitiatedBySid")
        var initiatedBySid: Int? = null,
        @SerialName("InitiatedDate")
        var initiatedDate: String? = null,
        @SerialName("InspectionIds")
        var inspectionIds: List<Int>? = null,
        @SerialName("MapPage")
        var mapPage: String? = null,
        @SerialName("OtherSystemId")
        var otherSystemId: String? = null,
        @SerialName("ProbAptNum")
        var probAptNum: String? = null,
        @SerialName("ProbCity")
        var probCity: String? = null,
        @SerialName("ProbLandmark")
        var probLandmark: String? = null,
        @SerialName("ProbLocation")
        var probLocation: String? = null,
        @SerialName("ProbState")
        var probState: String? = null,
        @SerialName("ProbZip")
        var probZip: String? = null,
        @SerialName("ProjectedFinishDate")
        var projectedFinishDate: String? = null,
        @SerialName("ReqCustFieldCatId")
        var reqCustFieldCatId: Int? = null,
        @SerialName("Resolution")
        var resolution: String? = null,
        @SerialName("Shop")
        var shop: String? = null,
        @SerialName("SubmitToOpenBySid")
        var submitToOpenBySid: Int? = null,
        @SerialName("WONeeded")
        var woNeeded: Boolean? = null,
        @SerialName("WorkOrderIds")
        var workOrderIds: List<String>? = null,
        @SerialName("DispatchToDate")
        var dispatchToDate: String? = null,
) : PostServiceRequestBase()
