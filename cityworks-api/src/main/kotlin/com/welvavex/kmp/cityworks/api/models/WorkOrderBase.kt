package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * A work order as the WorkOrder services return it. Keys decode in either camel or Pascal case.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class WorkOrderBase(
    @JsonNames("WorkOrderId")
    var workOrderId: String? = null,
    @JsonNames("WorkOrderSid")
    var workOrderSid: Long? = null,
    @JsonNames("WOTemplateId")
    var woTemplateId: String? = null,
    @JsonNames("Description")
    var description: String? = null,
    @JsonNames("EntityType")
    var entityType: String? = null,
    @JsonNames("Status")
    var status: String? = null,
    @JsonNames("Priority")
    var priority: String? = null,
    @JsonNames("Cancel")
    var cancel: Boolean? = null,
    @JsonNames("IsClosed")
    var isClosed: Boolean? = null,
    @JsonNames("DateCancelled")
    var dateCancelled: String? = null,
    @JsonNames("DateClosed")
    var dateClosed: String? = null,
    @JsonNames("InitiateDate")
    var initiateDate: String? = null,
    @JsonNames("InitiatedBy")
    var initiatedBy: String? = null,
    @JsonNames("InitiatedBySid")
    var initiatedBySid: Int? = null,
    @JsonNames("SubmitTo")
    var submitTo: String? = null,
    @JsonNames("SubmitToSid")
    var submitToSid: Int? = null,
    @JsonNames("Supervisor")
    var supervisor: String? = null,
    @JsonNames("SupervisorSid")
    var supervisorSid: Int? = null,
    @JsonNames("RequestedBy")
    var requestedBy: String? = null,
    @JsonNames("RequestedBySid")
    var requestedBySid: Int? = null,
    @JsonNames("ProjectedStartDate")
    var projectedStartDate: String? = null,
    @JsonNames("ProjectedFinishDate")
    var projectedFinishDate: String? = null,
    @JsonNames("ActualFinishDate")
    var actualFinishDate: String? = null,
    @JsonNames("Address")
    var address: String? = null,
    @JsonNames("Location")
    var location: String? = null,
    @JsonNames("District")
    var district: String? = null,
    @JsonNames("Shop")
    var shop: String? = null,
    @JsonNames("WOCategory")
    var woCategory: String? = null,
    @JsonNames("Comments")
    var comments: String? = null,
    @JsonNames("Instructions")
    var instructions: String? = null,
    @JsonNames("X")
    var x: Double? = null,
    @JsonNames("Y")
    var y: Double? = null,
    @JsonNames("Z")
    var z: Double? = null,
    @JsonNames("ProjectSid")
    var projectSid: Int? = null,
    @JsonNames("DomainId")
    var domainId: Int? = null,
)
