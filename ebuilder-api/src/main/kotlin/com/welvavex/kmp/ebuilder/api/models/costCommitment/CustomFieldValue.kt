/*
 * Carries one named custom field and its value, decoded from JSON.
 */
package com.welvavex.kmp.ebuilder.api.models.costCommitment

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only Value accepts JSON null.
 */
@Serializable
data class CustomFieldValue(
    @SerialName("CustomFieldID")
    val customFieldId: String,
    @SerialName("CustomFieldName")
    val customFieldName: String,
    @SerialName("Value")
    val value: String?,
)
