package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The fields of a work order task that TasksApi.update changes.
 */
@Serializable
data class PostWorkorderTask(
    @SerialName("TaskId")
    var taskId: Int? = null,
    @SerialName("Status")
    var status: String? = null,
    @SerialName("AssignedTo")
    var assignedTo: Int? = null,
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
