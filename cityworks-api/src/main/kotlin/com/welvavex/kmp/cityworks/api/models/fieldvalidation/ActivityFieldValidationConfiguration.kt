/*
 * Holds one activity field validation configuration as decoded by kotlinx.serialization, with each
 * property bound by SerialName to its PascalCase JSON key.
 */
package com.welvavex.kmp.cityworks.api.models.fieldvalidation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so under default Json settings every key is required and only
 * predicate may hold null.
 */
@Serializable
data class ActivityFieldValidationConfiguration(
    @SerialName("Conditions") val conditions: List<ActivityFieldValidationCondition>,
    @SerialName("ExecutionEvents") val executionEvents: List<String>,
    @SerialName("GroupName") val groupName: String,
    @SerialName("Id") val id: Int,
    @SerialName("ModelType") val modelType: String,
    @SerialName("Predicate") val predicate: String?,
    @SerialName("RunType") val runType: Int,
    @SerialName("IsActive") val isActive: Boolean,
    @SerialName("ValidationId") val validationId: Int,
)
