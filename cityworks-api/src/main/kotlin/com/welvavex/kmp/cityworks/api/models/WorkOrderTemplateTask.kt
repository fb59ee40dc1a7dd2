/*
 * Holds one task of a work order template as a kotlinx.serialization data class, mapping each
 * capitalized JSON key to a nullable, mutable Kotlin property.
 */
package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so decoding succeeds when a key is missing; with default
 * encoder settings, properties still equal to null are left out of the output.
 */
@Serializable
data class WorkOrderTemplateTask(
    @SerialName("AssignedTo")
    var assignedTo: Int? = null,
    @SerialName("AssignedToName")
    var assignedToName: String? = null,
    @SerialName("Comments")
    var comments: String? = null,
    @SerialName("Description")
    var description: String? = null,
    @SerialName("DomainId")
    var domainId: Int? = null,
    @SerialName("Duration")
    var duration: Int? = null,
    @SerialName("Effort")
    var effort: Double? = null,
    @SerialName("Shop")
    var shop: String? = null,
    @SerialName("TaskName")
    var taskName: String? = null,
    @SerialName("TaskSeqId")
    var taskSeqId: Int? = null,
    @SerialName("TaskSid")
    var taskSid: Int? = null,
    @SerialName("WOTemplateId")
    var woTemplateId: String? = null,
    @SerialName("WOTempTaskId")
    var woTempTaskId: Int? = null
)
