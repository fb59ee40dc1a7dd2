package com.welvavex.kmp.cityworks.api.models.fieldvalidation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Field validation condition definition.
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
    val validationMessage: String? = null,
)
