/*
 * Serializable options for listing workflows: one process option string and a list of form option
 * strings.
 */
package com.welvavex.kmp.ebuilder.api.models.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * isProjectLevel becomes false when its key is missing from the input.
 */
@Serializable
data class WorkflowListOptions(
    @SerialName("processOptions") val processOptions: String?,
    @SerialName("formOptions") val formOptions: List<String>?,
    @SerialName("isProjectLevel") val isProjectLevel: Boolean = false,
)
