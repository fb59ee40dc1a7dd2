/*
 * Models the JSON body for adding tasks to a work order, serialized with kotlinx.serialization,
 * with each property mapped to a PascalCase key through SerialName. Callers must pass workOrderId
 * and workOrderSid, since neither has a default, though either may be null. Every other field
 * defaults to null, and entities reuses the work order entity model.
 */
package com.welvavex.kmp.cityworks.api.models.tasks

import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Under a default Json configuration, fields still equal to their null default are left out of the
 * output, while workOrderId and workOrderSid are always written, even as null.
 */
@Serializable
data class AddTasksApiRequest(
    @SerialName("ActualFinishDate") var actualFinishDate: String? = null,
    @SerialName("ActualStartDate") var actualStartDate: String? = null,
    @SerialName("AssignedTo") var assignedTo: Int? = null,
    @SerialName("Comments") var comments: String? = null,
    @SerialName("Entities") var entities: MutableList<WorkOrderEntity>? = null,
    @SerialName("PermitSid") var permitSid: Int? = null,
    @SerialName("ProceedOk") var proceedOk: Boolean? = null,
    @SerialName("ProjectedFinishDate") var projectedFinishDate: String? = null,
    @SerialName("ProjectedStartDate") var projectedStartDate: String? = null,
    @SerialName("Resequence") var resequence: Boolean? = null,
    @SerialName("Rework") var rework: Boolean? = null,
    @SerialName("SequenceId") var sequenceId: Int? = null,
    @SerialName("Shop") var shop: String? = null,
    @SerialName("Status") var status: String? = null,
    @SerialName("TaskCode") var taskCode: String? = null,
    @SerialName("TaskSids") var taskSids: List<Int>? = null,
    @SerialName("WorkOrderId") var workOrderId: String?,
    @SerialName("WorkOrderSid") var workOrderSid: Long?,
    @SerialName("WOTempTaskIds") var woTempTaskIds: List<Int>? = null
)
