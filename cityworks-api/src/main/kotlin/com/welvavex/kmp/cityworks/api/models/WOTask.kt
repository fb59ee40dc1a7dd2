package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A task of a work order.
 */
@Serializable
data class WOTask(
    @SerialName("TaskId")
    var taskId: Int? = null,
    @SerialName("WorkOrderId")
    var workOrderId: String? = null,
    @SerialName("WorkOrderSid")
    var workOrderSid: Long? = null,
    @SerialName("TaskName")
    var taskName: String? = null,
    @SerialName("Description")
    var description: String? = null,
    @SerialName("TaskSequence")
    var taskSequence: Int? = null,
    @SerialName("Status")
    var status: String? = null,
    @SerialName("AssignedTo")
    var assignedTo: Int? = null,
    @SerialName("AssignedToName")
    var assignedToName: String? = null,
    @SerialName("Comments")
    var comments: String? = null,
    @SerialName("ProposedStartDate")
    var proposedStartDate: String? = null,
    @SerialName("ProposedFinishDate")
    var proposedFinishDate: String? = null,
    @SerialName("ActualStartDate")
    var actualStartDate: String? = null,
    @SerialName("ActualFinishDate")
    var actualFinishDate: String? = null,
    @SerialName("Effort")
    var effort: Double? = null,
)
