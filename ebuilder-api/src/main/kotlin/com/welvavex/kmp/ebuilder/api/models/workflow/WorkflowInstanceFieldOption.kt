/*
 * Maps an option's display text and value from JSON; the DependentValue key is optional and
 * becomes null when absent.
 */
package com.welvavex.kmp.ebuilder.api.models.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WorkflowInstanceFieldOption(
    @SerialName("Display")
    val display: String,
    @SerialName("Value")
    val value: String,
    @SerialName("DependentValue")
    val dependentValues: List<Value>? = null
)
