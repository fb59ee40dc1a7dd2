package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A task definition that work order templates draw from (TasksApi.templates).
 */
@Serializable
data class WorkOrderTaskTemplate(
    @SerialName("TaskSid")
    var taskSid: Int? = null,
    @SerialName("TaskName")
    var taskName: String? = null,
    @SerialName("Description")
    var description: String? = null,
    @SerialName("Shop")
    var shop: String? = null,
    @SerialName("Duration")
    var duration: Int? = null,
    @SerialName("Effort")
    var effort: Double? = null,
    @SerialName("DomainId")
    var domainId: Int? = null,
)
