/*
 * Holds one field validation condition decoded from JSON, mapping each PascalCase key onto a
 * camelCase property.
 */
package com.welvavex.kmp.cityworks.api.models.fieldvalidation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so with default Json settings decoding fails if any key is absent,
 * even the nullable Condition.
 */
@Serializable
data class ActivityFieldValidationCondition(
    @SerialName("Condition")
    val condition: String?,
    @SerialName("Id")
    val id: Int,
    @SerialName("Name")
    val name: String,
    @SerialName("ParentGroupId")
    val parentGroupId: Int,
    @SerialName("ValidationLevel")
    val validationLevel: Int,
    @SerialName("ValidationMessage")
    val validationMessage: String
)
