/*
 * Holds one workflow instance as decoded from or encoded to JSON through kotlinx.serialization,
 * with each property bound to a PascalCase key by its SerialName. It carries the instance and type
 * IDs, its sections, available actions, files and comments, a status and a set of permission
 * flags, and derives a combined name from the two IDs.
 */
package com.welvavex.kmp.ebuilder.api.models.workflow

import com.welvavex.kmp.ebuilder.api.models.document.File
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys without a default value, nullable ones included, must appear in the JSON or decoding fails.
 * Flags default to false and the last four fields to null when absent; canSetLocation reads the
 * key IsGeoEnabled.
 */
@Serializable
data class WorkflowInstanceDetails(
    @SerialName("ID")
    val workflowInstanceId: String,
    @SerialName("TypeID")
    val workflowTypeId: String,
    @SerialName("MainSections")
    val mainSections: List<WorkflowCustomSection>,
    @SerialName("Sections")
    val sections: List<WorkflowCustomSection>?,
    @SerialName("AvailableActions")
    val actions: List<WorkflowAction>?,
    @SerialName("WorkflowAction")
    val workflowAction: String?,
    @SerialName("ActionValues")
    val actionValues: List<Value>?,
    @SerialName("ModuleType")
    val moduleType: ModuleType?,
    @SerialName("AttachFiles")
    val attachFiles: List<String>?,
    @SerialName("Files")
    val files: List<File>?,
    @SerialName("CanAddComment")
    val canAddComment: Boolean = false,
    @SerialName("CanAttachDocument")
    val canAttachDocument: Boolean = false,
    @SerialName("CanAttachForm")
    val canAttachForm: Boolean = false,
    @SerialName("CanAttachProcess")
    val canAttachProcess: Boolean = false,
    @SerialName("CanAttachWorkflow")
    val canAttachWorkflow: Boolean = false,
    @SerialName("CanModifyAttachmentsFolder")
    val canModifyAttachmentsFolder: Boolean = false,
    @SerialName("CanPrivateComment")
    val canPrivateComment: Boolean = false,
    @SerialName("CanStartWorkflow")
    val canStartWorkflow: Boolean = false,
    @SerialName("IsGeoEnabled")
    val canSetLocation: Boolean = false,
    @SerialName("Comments")
    val comments: List<WorkflowInstanceComment>? = null,
    @SerialName("ActionSectionFiles")
    val actionSectionFiles: String? = null,
    @SerialName("AttachmentsFolder")
    val attachmentsFolder: AttachmentsFolder? = null,
    @SerialName("InstanceStatus")
    val instanceStatus: WorkflowInstanceStatus? = null
) {
    // Joins both IDs with three hyphens, so instance "42" of type "7" yields "42---7".
    val internalName : String get() = "${workflowInstanceId}---${workflowTypeId}"
}
