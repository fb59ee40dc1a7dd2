package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A service request as the ServiceRequest services return it.
 */
@Serializable
data class RequestBase(
    @SerialName("RequestId")
    var requestId: Int? = null,
    @SerialName("Description")
    var description: String? = null,
    @SerialName("ProblemCode")
    var problemCode: String? = null,
    @SerialName("ProblemSid")
    var problemSid: Int? = null,
    @SerialName("Status")
    var status: String? = null,
    @SerialName("Priority")
    var priority: String? = null,
    @SerialName("Category")
    var category: String? = null,
    @SerialName("Cancel")
    var cancel: Boolean? = null,
    @SerialName("Closed")
    var closed: Boolean? = null,
    @SerialName("DateTimeInit")
    var dateTimeInit: String? = null,
    @SerialName("DateTimeClosed")
    var dateTimeClosed: String? = null,
    @SerialName("InitiatedBySid")
    var initiatedBySid: Int? = null,
    @SerialName("SubmitToSid")
    var submitToSid: Int? = null,
    @SerialName("DispatchToSid")
    var dispatchToSid: Int? = null,
    @SerialName("Emergency")
    var emergency: Boolean? = null,
    @SerialName("ProbAddress")
    var probAddress: String? = null,
    @SerialName("ProbCity")
    var probCity: String? = null,
    @SerialName("ProbState")
    var probState: String? = null,
    @SerialName("ProbZip")
    var probZip: String? = null,
    @SerialName("ProbLocation")
    var probLocation: String? = null,
    @SerialName("District")
    var district: String? = null,
    @SerialName("Shop")
    var shop: String? = null,
    @SerialName("Resolution")
    var resolution: String? = null,
    @SerialName("X")
    var x: Double? = null,
    @SerialName("Y")
    var y: Double? = null,
    @SerialName("WorkOrderIds")
    var workOrderIds: List<String>? = null,
    @SerialName("DomainId")
    var domainId: Int? = null,
)
