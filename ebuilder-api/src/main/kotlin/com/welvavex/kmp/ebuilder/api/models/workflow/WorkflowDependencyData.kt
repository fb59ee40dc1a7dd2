/*
 * Holds one workflow field dependency, read and written with kotlinx.serialization, linking a
 * controlling field to a dependent field by ID and name.
 */
package com.welvavex.kmp.ebuilder.api.models.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WorkflowDependencyData(
    @SerialName("AttributeName")        val attributeName: String,
    @SerialName("ControllingFieldID")   val controllingFieldId: String,
    @SerialName("ControllingFieldName") val controllingFieldName: String,
    @SerialName("DependentFieldID")     val dependentFieldId: String,
    @SerialName("DependentFieldName")   val dependentFieldName: String,
    @SerialName("DependentValue")       val dependentValues: List<WorkflowDependentValue>,
    @SerialName("IsDynamicGrid")        val isDynamicGrid: Boolean
)
