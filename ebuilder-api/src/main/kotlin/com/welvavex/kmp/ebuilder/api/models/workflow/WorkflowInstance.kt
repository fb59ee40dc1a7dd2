package com.welvavex.kmp.ebuilder.api.models.workflow

import com.welvavex.kmp.ebuilder.api.deserializers.DateDeserializer
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Workflow instance
 *
 * @property title title of the workflow instance which is generated [name] + [subject]
 * @property internalName internal name of the workflow instance which is generated
 *                       [id] + [workflowType] ID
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
    @Serializable(DateDeserializer::class)
    @SerialName("DateDue") val dueDate: LocalDateTime?,
    @Serializable(DateDeserializer::class)
    @SerialName("DateCreated") val dateCreated: LocalDateTime?,
    @SerialName("WorkflowType") val workflowType: WorkflowType? = null,
    @SerialName("StepName") val stepName: String? = null,
    @SerialName("StepID") val stepId: String? = null,
    @SerialName("Status") val workflowStatus: String? = null
) {
    /**
     * Computed once at construction; a null name or subject is inserted as the text "null", e.g.
     * name "Review" with no subject gives "Review null".
     */
    val title = "$name $subject"
    /**
     * Recomputed on each access; for id "42" and type id "7" this gives "42---7", and a missing
     * workflowType gives "42---null".
     */
    val internalName: String
        get() = "$id---${workflowType?.id}"
}
