/*
 * Holds one controlling field value and its Value list; both JSON keys lack defaults, so decoding
 * fails if either is missing.
 */
package com.welvavex.kmp.ebuilder.api.models.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WorkflowDependentValue(
    @SerialName("ControllingFieldValue")
    val controllingFieldValue: String,
    @SerialName("Values")
    val values: List<Value>
)
