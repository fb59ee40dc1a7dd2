/*
 * Models a workflow type decoded by kotlinx.serialization from PascalCase JSON keys, and derives a
 * per-project key from its id.
 */
package com.welvavex.kmp.ebuilder.api.models.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys without a default value must appear in the input, while the last three may be omitted.
 */
@Serializable
data class WorkflowType(
    @SerialName("WorkflowTypeID")
    val id: String,
    @SerialName("AccountID")
    val accountId: String,
    @SerialName("Name")
    val name: String,
    @SerialName("CanCreateNew")
    val canCreateNew: Boolean,
    @SerialName("WorkflowModule")
    val workflowModuleType: ModuleType?,
    @SerialName("WorkflowSubModule")
    val workflowSubModuleType: Int,
    @SerialName("Prefix")
    val prefix: String?,
    @SerialName("IsLocationEnabled")
    val isGisEnabled: Boolean = false,
    @SerialName("IsCostWorkflow")
    val isCostWorkflow: Boolean = false,
    @SerialName("CostIntegrationType")
    val costIntegrationType: CostIntegrationType? = null,
) {
    fun uniqueId(projectId: String): String {
        // Joins the two ids with three dashes, so project "P1" and id "W7" give "P1---W7".
        return "$projectId---$id"
    }
}
