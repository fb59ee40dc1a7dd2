/*
 * Serializable record pairing a shown Value with a HiddenValue for one field, read from PascalCase
 * JSON keys.
 */
package com.welvavex.kmp.ebuilder.api.models.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only entityId accepts a JSON null.
 */
@Serializable
data class WorkflowInstanceLookupFieldOption(
    @SerialName("EntityID") val entityId: String?,
    @SerialName("FieldID") val fieldId: String,
    @SerialName("HiddenValue") val hiddenValue: String,
    @SerialName("Value") val value: String,
)
