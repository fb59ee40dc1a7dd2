/*
 * Models one workflow instance read from JSON, mapping the service's PascalCase keys onto Kotlin
 * properties and parsing both dates through DateDeserializer; two display strings are derived from
 * the stored fields.
 */
package com.welvavex.kmp.ebuilder.api.models.workflow

import com.welvavex.kmp.ebuilder.api.deserializers.DateDeserializer
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Under default Json settings, nullable properties without a default, such as DateDue, still need
 * their key present, while WorkflowType, StepName and Status may be absent.
 */
@Serializable
data class WorkflowInstance(
    @SerialName("WorkflowID") val id: String,
    @SerialName("AccountID") val accountId: String,
    @SerialName("ProjectID") val projectId: String,
    @SerialName("ProjectName") val projectName: String?,
    @SerialName("Name") val name: String?,
    @SerialName("Subject") val subject: String?,
    @SerialName("InstanceStatus") val status: WorkflowInstanceStatus?,
    @SerialName("DateDue") @Serializable(with=DateDeserializer::class) val dueDate: LocalDateTime?,
    @SerialName("DateCreated") @Serializable(with=DateDeserializer::class) val dateCreated: LocalDateTime?,
    @SerialName("WorkflowType") val workflowType: WorkflowType? = null,
    @SerialName("StepName") val stepName: String?=null,
    @SerialName("Status") val workflowStatus: String?=null
) {
    // Serialized as an optional element but not part of equals/hashCode/toString/copy
    val title: String = "$name $subject"

    /**
     * Built on each read and has no backing field, so it is not serialized; a missing type prints
     * as null, so id W1 gives W1---null.
     */
    val internalName: String
        get() = "${id}---${workflowType?.id}"
}
