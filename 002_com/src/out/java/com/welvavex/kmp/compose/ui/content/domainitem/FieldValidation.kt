/*
 * Validates a domain item's editable, visible attributes and reports which display groups hold
 * errors. Both public entry points hand the attribute map, display groups and custom field pages
 * to validateAndShowErrors, which runs isAttributeFieldValid on each field of the page matched to
 * a group. That step collects failing attributes, with their messages, into a list shared with the
 * caller. The caller then pushes the updated map and per-group counts back, either through the
 * view model or through a callback. It uses the first group with a nonzero errorCount as the place
 * to navigate or scroll to.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.attributedefinition.attributeType.CountTotalValueModel
import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.util.StringUtils
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.datetime.Instant

/**
 * Returns true when at least one attribute failed, and false when the map is null or nothing
 * failed. With a null map, no state is updated. Otherwise updateErrorFields runs before any
 * navigation decision, so messages cleared on a passing run still reach the state.
 */
@Suppress("NestedBlockDepth")
fun DomainItemViewModel.validateAttributesAndShowError(
    attributesMap: Map<String, AttributeUiState>?,
    displayGroupList: List<DisplayGroupsDisplayItem>?,
    customFieldPages: List<CustomFieldPage>?,
    shouldNavigateToError: Boolean = true
): Boolean {
    val attributesWithError = attributesMap ?: return false
    val validationErrorColumnNames = mutableListOf<AttributeUiState>()
    val (updatedDisplayGroupsList, updatedAttributesMap) = validateAndShowErrors(
        displayGroupList, customFieldPages, attributesWithError, validationErrorColumnNames
    )
    updateErrorFields(updatedAttributesMap, updatedDisplayGroupsList?.toList())
    if (validationErrorColumnNames.isNotEmpty()) {
        // Failures are only gathered while counting some group's fields, so a nonempty list means
        // at least one group has a count. firstOrNull picks the earliest such group in display
        // order.
        val firstDisplayGroupWithError = updatedDisplayGroupsList?.firstOrNull { it.errorCount > 0 }
        firstDisplayGroupWithError?.let { group ->
            if (shouldNavigateToError) {
                raiseEvent(DomainItemEvents.OnDisplayGroupSelectedEvent(group))
                raiseEvent(DomainItemEvents.OpenPageWithValidationError(true))
            }
        }
        return true
    }
    return false
}

/**
 * Follows the same flow as the view-model version, but results leave through updateGisErrorFields.
 * The default scroll callback does nothing, so a caller that omits it gets only the updated state
 * and the boolean.
 */
fun validateGisFeatureAttributesAndShowError(
    attributesMap: Map<String, AttributeUiState>?,
    displayGroupList: List<DisplayGroupsDisplayItem>?,
    customFieldPages: List<CustomFieldPage>?,
    updateGisErrorFields: (Map<String, AttributeUiState>, List<DisplayGroupsDisplayItem>?) -> Unit,
    scrollToFirstGroupWithError: (DisplayGroupsDisplayItem) -> Unit = { _ -> }
): Boolean {
    val attributesWithError = attributesMap ?: return false
    val validationErrorColumnNames = mutableListOf<AttributeUiState>()
    val (updatedDisplayGroupsList, updatedAttributesMap) = validateAndShowErrors(
        displayGroupList,
        customFieldPages,
        attributesWithError,
        validationErrorColumnNames
    )
    updateGisErrorFields(updatedAttributesMap, updatedDisplayGroupsList?.toList())
    if (validationErrorColumnNames.isNotEmpty()) {
        val firstDisplayGroupWithError = updatedDisplayGroupsList?.firstOrNull { it.errorCount > 0 }
        firstDisplayGroupWithError?.let {
            scrollToFirstGroupWithError(it)
        }
        return true
    }
    return false
}

/**
 * validationErrorColumnNames is an output parameter, filled as a side effect of counting. Fields
 * on a page whose name matches no group title are never validated. A group whose title matches no
 * page gets errorCount 0. A field listed on two matched pages is added twice, and the map rebuild
 * keeps only the first copy.
 */
private fun validateAndShowErrors(
    displayGroupList: List<DisplayGroupsDisplayItem>?,
    customFieldPages: List<CustomFieldPage>?,
    attributesMap: Map<String, AttributeUiState>,
    validationErrorColumnNames: MutableList<AttributeUiState>
): Pair<List<DisplayGroupsDisplayItem>?, Map<String, AttributeUiState>> {
    val updatedDisplayGroupsList = displayGroupList?.map { displayGroup ->
        val errorCount =
            customFieldPages?.find { customFieldPage -> customFieldPage.name == displayGroup.title }
                ?.fields?.count { field ->
                    val attributeUiState = attributesMap[field]
                    val validationResult = isAttributeFieldValid(
                        attributesMap, attributeUiState
                    )
                    when (validationResult) {
                        is ValidationResult.Invalid -> {
                            val attributeState =
                                attributeUiState?.copy(errorMessage = validationResult.errorMessage)
                            // attributeUiState is non-null here, because Invalid is only returned
                            // for a non-null state.
                            validationErrorColumnNames.add(attributeState!!)
                        }

                        else -> {}
                    }
                    // This last expression is what count tallies, so errorCount equals the number
                    // of Invalid fields on the page.
                    validationResult is ValidationResult.Invalid
                } ?: 0
        displayGroup.copy(errorCount = errorCount)
    }
    // Attributes without a validation error get their error message cleared
    val updatedAttributesMap = attributesMap.mapValues { (key, value) ->
        validationErrorColumnNames.firstOrNull { it.columnName == key }
            ?: value.copy(errorMessage = null)
    }
    // The group list is null when displayGroupList is null, but the attribute map is still rebuilt
    // and cleared.
    return updatedDisplayGroupsList to updatedAttributesMap
}


/**
 * fieldType must equal the enum name, and value must be a Double or an Int to match it, because
 * the value is cast directly. Bounds come from config strings, and a bound that fails to parse is
 * ignored. Example: min "1", max "10", value 12.0 gives 12.0 > 10.0, so the result is Invalid with
 * the range message built from "12", "1" and "10".
 */
fun <T> isRangeValid(
    value: T, config: AttributeDefinitionData.Config?, fieldType: String
): ValidationResult {
    if (config == null) return ValidationResult.Valid
    val range = config.type
    val minValue = config.minValue
    val maxValue = config.maxValue
    return when (fieldType) {
        "FieldTypeDouble" -> {
            val minDouble = minValue?.toDoubleOrNull()
            val maxDouble = maxValue?.toDoubleOrNull()
            val isInvalid = (minDouble != null && (value as Double) < minDouble) ||
                    (maxDouble != null && (value as Double) > maxDouble)
            if (isInvalid) {
                // Both bounds set gives the range message, a missing min gives the max-only
                // message, and otherwise the min-only message is used. Example: min null, max "5",
                // value 7.5 gives the max message.
                val errMsg = when {
                    minValue != null && maxValue != null ->
                        text(
                            SharedRes.strings.error_range_validation,
                            StringUtils.toString(value as Double),
                            minValue,
                            maxValue
                        )

                    minValue == null -> {
                        text(
                            SharedRes.strings.error_range_max_validation,
                            StringUtils.toString(value as Double),
                            maxValue.toString()
                        )
                    }

                    else -> text(
                        SharedRes.strings.error_range_min_validation,
                        StringUtils.toString(value as Double),
                        minValue.toString()
                    )
                }
                ValidationResult.Invalid(errMsg)
            } else ValidationResult.Valid
        }

        "FieldTypeInteger" -> {
            // Bounds are parsed as Long and compared with the Int value. Example: value 0, min
            // "1", max null falls to the else branch and gives the min-only message.
            val minDouble = minValue?.toLongOrNull()
            val maxDouble = maxValue?.toLongOrNull()
            val isInvalid = (minDouble != null && (value as Int) < minDouble) ||
                    (maxDouble != null && (value as Int) > maxDouble)
            if (isInvalid) {
                val errMsg = when {
                    minValue != null && maxValue != null ->
                        text(
                            SharedRes.strings.error_range_validation,
                            value.toString(),
                            minValue,
                            maxValue
                        )

                    minValue == null -> {
                        text(
                            SharedRes.strings.error_range_max_validation,
                            value.toString(),
                            maxValue.toString()
                        )
                    }

                    else -> text(
                        SharedRes.strings.error_range_min_validation,
                        value.toString(),
                        minValue.toString()
                    )
                }
                ValidationResult.Invalid(errMsg)
            } else ValidationResult.Valid
        }

        else -> ValidationResult.Valid
    }
}

/**
 * Null, non-editable or hidden attributes are always Valid. A type-specific failure is returned
 * first; otherwise the mandatory and signature checks decide the result.
 */
fun isAttributeFieldValid(
    attributesMap: Map<String, AttributeUiState>, attributeUiState: AttributeUiState?
): ValidationResult {
    if (attributeUiState == null || !(attributeUiState.editable && attributeUiState.visible)) return ValidationResult.Valid
    val dataType = attributeUiState.fieldType
    val value = attributeUiState.value
    var attributeState: ValidationResult = ValidationResult.Valid
    when (dataType) {
        FieldType.FieldTypeDouble -> {
            if (value != null) {
                // The value may arrive as a Double or as text. Text that doesn't parse leaves the
                // result Valid.
                val doubleValue = value as? Double ?: value.toString().toDoubleOrNull()
                doubleValue?.let {
                    attributeState = isRangeValid(
                        doubleValue,
                        attributeUiState.config,
                        attributeUiState.fieldType.name
                    )
                }
            }
        }

        FieldType.FieldTypeInteger -> {
            if (value != null) {
                val intValue = value as? Int ?: value.toString().toIntOrNull()
                intValue?.let {
                    attributeState = isRangeValid(
                        it,
                        attributeUiState.config,
                        attributeUiState.fieldType.name
                    )
                }
            }
        }

        // When config names a start column, that column's date is compared with this field's date.
        // The result is Invalid unless the start is strictly earlier, so equal instants also fail.
        // Values that aren't an Instant count as missing, which gives Valid.
        FieldType.FieldTypeDate, FieldType.FieldTypeDateOnly -> {
            val startDateColumnName = attributeUiState.config?.startDateColumnName
            if (startDateColumnName != null) {
                val finishDate = attributesMap[startDateColumnName]
                val finishDateValue = finishDate?.value as? Instant
                val startDateValue = value as? Instant
                attributeState = isDateValid(
                    finishDateValue,
                    startDateValue,
                    attributeUiState.aliasName,
                    finishDate?.aliasName ?: ""
                )
            } else {
                // Without a configured start column, every date field compares the fixed
                // projectedStartDate and projectedEndDate entries, whichever field is being
                // checked.
                val finishDate = attributesMap["projectedStartDate"]
                val finishDateValue = finishDate?.value as? Instant
                val attributeDate = attributesMap["projectedEndDate"]
                val startDateValue = attributeDate?.value as? Instant
                attributeState = isDateValid(
                    finishDateValue,
                    startDateValue,
                    attributeUiState.aliasName ?: "",
                    finishDate?.aliasName ?: ""
                )
            }
        }

        // The result is Invalid only when both numbers are present and count exceeds total.
        // Example: count 5 with total 3 fails, while count 3 with total 3 passes.
        FieldType.FieldTypeCountAndTotal -> {
            if (value is CountTotalValueModel) {
                val count = value.count
                val total = value.total
                attributeState = if (count != null && total != null && count > total) {
                    ValidationResult.Invalid(text(SharedRes.strings.count_can_not_exceed_the_total))
                } else {
                    ValidationResult.Valid
                }
            }
        }

        // Each list item is one task's map of column names to states. Only the task's date fields
        // are checked, recursively and against that same task's map. Any failure marks the whole
        // attribute with a generic message.
        FieldType.FieldTypeTasks -> {
            val taskAttributesError = mutableListOf<ValidationResult>()
            (value as? List<*>)?.apply {
                forEach { item ->
                    @Suppress("UNCHECKED_CAST")
                    (item as Map<String, AttributeUiState>).forEach {
                        it.value.also { taskAttributeUiState ->
                            if (taskAttributeUiState.fieldType == FieldType.FieldTypeDate || taskAttributeUiState.fieldType == FieldType.FieldTypeDateOnly
                            ) {
                                val taskValidationResult = isAttributeFieldValid(item, taskAttributeUiState)
                                taskAttributesError.add(taskValidationResult)
                                taskAttributeUiState.copy(errorMessage = (taskValidationResult as? ValidationResult.Invalid)?.errorMessage)
                            }
                        }
                    }
                }
                attributeState = if (taskAttributesError.any { it is ValidationResult.Invalid }) ValidationResult.Invalid(
                    "Invalid value"
                ) else ValidationResult.Valid
            }
        }

        else -> {}
    }
    // A type-specific error takes priority, so a mandatory field with a bad value shows that error
    // rather than the required message.
    if (attributeState is ValidationResult.Invalid) {
        return attributeState
    }
    val isMandatoryField = attributeUiState.mandatory
    if (!isMandatoryField) return ValidationResult.Valid
    // Only null, an empty collection or a blank string count as empty. Example: "  " is required,
    // while 0 or false count as filled.
    val isValueNullOrEmpty =
        value == null || (value is Collection<*> && value.isEmpty()) || (value is String && value.isBlank())
    if (isValueNullOrEmpty) return ValidationResult.Invalid(
        text(SharedRes.strings.required)
    )
    return when (dataType) {
        FieldType.FieldTypeTimestampSignature, FieldType.FieldTypeSignature -> {
            var signatureResult: ValidationResult = ValidationResult.Valid
            attributeUiState.signatureAttachments?.forEach { signatureAttachment ->
                val signatureResultDownloadPath = signatureAttachment.signatureAttachmentPath
                signatureResultDownloadPath?.let {
                    // The id is parsed from the attachment's file name and compared as a string
                    // with the attribute's definition id.
                    val attributeDefinitionId = getAttributeDefinitionIdFromSignature(it)
                    if (attributeUiState.attributeDefinitionId.equals(attributeDefinitionId)) {
                        signatureResult = ValidationResult.Valid
                    }
                }
            }
            signatureResult
        }

        else -> ValidationResult.Valid
    }
}

/**
 * The result is Invalid only when both instants are present and the first is not strictly before
 * the second. The message is built even when the result is Valid.
 */
private fun isDateValid(
    startDateValue: Instant?,
    finishDateValue: Instant?,
    fieldAliasName: String?,
    startFieldAliasName: String?
): ValidationResult {
    val endDateValidationError = text(
        SharedRes.strings.error_end_date_validation,
        fieldAliasName,
        startFieldAliasName
    )
    return if (startDateValue != null && finishDateValue != null) {
        if (startDateValue >= finishDateValue)
            ValidationResult.Invalid(endDateValidationError)
        else
            ValidationResult.Valid
    } else {
        ValidationResult.Valid
    }
}

/**
 * Only the part after the last '/' is searched, and find matches anywhere in it. Example:
 * "dir/sig_42_a.png" yields "42", and "dir/sig_-7_b" yields "-7".
 */
fun getAttributeDefinitionIdFromSignature(signaturePath: String): String? {
    val regex = Regex("sig_(-?[0-9]+)_.*")
    val filename = signaturePath.substringAfterLast("/")
    val attributeId = regex.find(filename)?.groupValues?.get(1)
    // The text is returned unchanged, but only when it fits an Int. Example: "sig_99999999999_x"
    // yields null.
    return attributeId?.let { strId -> strId.toIntOrNull()?.let { strId } }
}
