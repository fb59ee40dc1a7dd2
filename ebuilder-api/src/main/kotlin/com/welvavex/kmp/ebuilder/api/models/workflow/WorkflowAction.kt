/*
 * Models one workflow action for kotlinx.serialization, mapping capitalised wire keys onto Kotlin
 * properties.
 */
package com.welvavex.kmp.ebuilder.api.models.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding needs every key; the key DisplayName fills actionName.
 */
@Serializable
data class WorkflowAction(
    @SerialName("ActionID") val actionId: String,
    @SerialName("DisplayName") val actionName: String,
    @SerialName("SkipValidation") val skipValidation: Boolean,
    @SerialName("ActionSection") val actionSections: List<WorkflowCustomSection>,
    @SerialName("CommentRequired") val commentRequired: Boolean,
    @SerialName("RequiresDocumentSignature") val requiresDocumentSignature: Boolean
)
