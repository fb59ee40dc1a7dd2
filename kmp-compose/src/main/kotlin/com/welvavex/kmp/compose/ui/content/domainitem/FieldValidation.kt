/*
 * Validates a domain item's attribute values and counts the errors shown on each tab (display
 * group). Both public validators call validateAndShowErrors, which checks each field listed on the
 * custom field page whose name equals a group's title with isAttributeFieldValid, collects invalid
 * attributes with their messages and returns the regrouped tabs and rebuilt attribute map. The
 * caller stores that state (updateErrorFields or a callback) and may then raise events to open the
 * first tab with errors. applyScriptFieldValidations merges script results into the attributes,
 * clears messages on fields the script left out, recounts errors from errorText and navigates on
 * script errors.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.attributedefinition.attributeType.CountTotalValueModel
import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.scripting.AttributeValidation
import com.welvavex.kmp.scripting.ValidationLevel
import com.welvavex.kmp.util.StringUtils
import com.welvavex.kmp.util.info
import com.welvavex.kmp.util.warn
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.datetime.Instant

/**
 * Extension functions for DomainItemViewModel related to field validation
 */

fun DomainItemViewModel.validateAttributesAndShowError(
    attributesMap: Map<String, AttributeUiState>?,
    displayGroupList: List<DisplayGroupsDisplayItem>?,
    customFieldPages: List<CustomFieldPage>?,
    shouldNavigateToError: Boolean = true,
    saveEvent: Boolean = false
): Boolean {
    // A null map returns false, meaning no errors, and no error state is updated.
    attributesMap ?: return false
    val validationErrorColumnNames = mutableListOf<AttributeUiState>()
    
    // Required validation depends on the status configuration of the domain item
    val enableRequiredValidation = domainItemData?.domainitemstatus_id.let { domainItemStatusId ->
        when {
            // With no status id on the item, required-field checks stay on.
            domainItemStatusId == null -> true
            // A status id of -1 disables required validation
            domainItemStatusId == "-1" -> false
            else -> {
                // The status is looked up by the key prefix_id, so prefix "X" and id "7" give
                // "X_7". An unknown status, or one whose flag is null, falls back to enabling
                // required checks.
                val domainItemStatusPrefix = domainItemRepository.getDomainItemStatusPrefix(domainItemData)
                val domainItemStatus = domainItemRepository.getDomainItemStatusById("${domainItemStatusPrefix}_$domainItemStatusId")
                domainItemStatus?.enableRequiredValidation ?: true
            }
        }
    }
    
    val (updatedDisplayGroupsList, updatedAttributesMap) = 
        validateAndShowErrors(displayGroupList, customFieldPages, attributesMap, validationErrorColumnNames, enableRequiredValidation, saveEvent)
    // State is pushed before the early return so errors left from an earlier run are cleared even
    // when every field now passes.
    updateErrorFields(updatedAttributesMap.toMutableMap(), updatedDisplayGroupsList?.toList())
    if (validationErrorColumnNames.isEmpty()) return false
    // Only the first group in list order with a non-zero count is chosen. The function still
    // returns true when shouldNavigateToError is false.
    updatedDisplayGroupsList?.firstOrNull { it.errorCount > 0 }?.let { displayGroup ->
        if (shouldNavigateToError) {
            raiseEvent(DomainItemEvents.OnDisplayGroupSelectedEvent(displayGroup))
            // The tab is selected first and the validation page opened second.
            raiseEvent(DomainItemEvents.OpenPageWithValidationError(true))
        }
    }
    return true
}

/**
 * Validates attributes for GIS features and updates error fields WITHOUT navigating.
 * 
 * @param attributesMap The map of attribute UI states
 * @param displayGroupList The list of display groups (tabs)
 * @param customFieldPages The custom field pages configuration
 * @param updateGisErrorFields Callback to update GIS error field states
 * @param scrollToFirstGroupWithError Callback to scroll to first tab with error
 * @return true if validation errors were found, false otherwise
 */
fun validateGisFeatureAttributesAndShowError(
    attributesMap: Map<String, AttributeUiState>?,
    displayGroupList: List<DisplayGroupsDisplayItem>?,
    customFieldPages: List<CustomFieldPage>?,
    updateGisErrorFields: (Map<String, AttributeUiState>, List<DisplayGroupsDisplayItem>?) -> Unit,
    scrollToFirstGroupWithError: (DisplayGroupsDisplayItem) -> Unit = {}
): Boolean {
    // Same flow as the view model variant, but there is no status lookup and state goes to the
    // caller's callback instead of the view model.
    val attributes = attributesMap ?: return false
    val validationErrorColumnNames = mutableListOf<AttributeUiState>()
    // Required validation is always enabled for GIS features
    val enableRequiredValidation = true
    val (updatedDisplayGroupsList, updatedAttributesMap) = 
        validateAndShowErrors(displayGroupList, customFieldPages, attributes, validationErrorColumnNames, enableRequiredValidation, saveEvent = false)
    updateGisErrorFields(updatedAttributesMap, updatedDisplayGroupsList?.toList())
    // The scroll callback runs only after the error state has been handed to updateGisErrorFields.
    if (validationErrorColumnNames.isEmpty()) return false
    
    // Find and scroll to first tab with error (but don't navigate)
    updatedDisplayGroupsList?.firstOrNull { it.errorCount > 0 }?.let { displayGroup ->
        scrollToFirstGroupWithError(displayGroup)
    }
    return true
}

/**
 * Core validation logic for display groups and attributes.
 * Shared between DomainItem and GIS feature validation.
 */
private fun validateAndShowErrors(
    displayGroupList: List<DisplayGroupsDisplayItem>?,
    customFieldPages: List<CustomFieldPage>?,
    attributesMap: Map<String, AttributeUiState>,
    validationErrorColumnNames: MutableList<AttributeUiState>,
    enableRequiredValidation: Boolean = true,
    saveEvent: Boolean = false
): Pair<List<DisplayGroupsDisplayItem>?, Map<String, AttributeUiState>> {
    // A null group list yields a null result, but the attribute map is still rebuilt below.
    val updatedDisplayGroupsList = displayGroupList?.map { currentDisplayGroup ->
        var errorCount = 0
        // Pages are matched to groups by exact name equal to title. A group with no matching page,
        // or a page with null fields, gets a count of 0. A field listed on two matched pages is
        // validated and collected twice.
        customFieldPages?.find { it.name == currentDisplayGroup.title }?.let { currentCustomFieldPage ->
            errorCount = currentCustomFieldPage.fields?.count { field ->
                val currentAttributeUIState = attributesMap[field]
                // A field name with no entry in the map passes as Valid, so it is never counted.
                val result = isAttributeFieldValid(attributesMap, currentAttributeUIState, enableRequiredValidation)
                // The collected copy carries the error, the warning and the saveEvent flag, and it
                // is what the rebuilt map stores for that field.
                if(result is ValidationResult.Invalid && currentAttributeUIState != null)
                    validationErrorColumnNames.add(
                        currentAttributeUIState.copy(
                            errorText = result.errorMessage,
                            warningText = result.warningMessage,
                            saveEvent = saveEvent
                        )
                    )
                result is ValidationResult.Invalid
            } ?: 0
        }
        currentDisplayGroup.copy(errorCount = errorCount)
    }
    // Each entry becomes the first collected invalid copy whose columnName equals the map key.
    // Otherwise its errorText is cleared while its warningText is kept. An invalid copy whose
    // columnName differs from its key is therefore never stored.
    val updatedSelectedAttributesMap: Map<String, AttributeUiState> =
        attributesMap.mapValues { entry -> validationErrorColumnNames.find { it.columnName == entry.key } ?: entry.value.copy(errorText = null) }
    
    return Pair(updatedDisplayGroupsList, updatedSelectedAttributesMap)
}

/**
 * Checks run in a fixed order: type rules first (an Invalid result returns at once), then
 * non-mandatory fields return Valid, then the required check, and the signature step last.
 */
fun isAttributeFieldValid(attributesMap: Map<String, AttributeUiState>, attributeUiState: AttributeUiState?, enableRequiredValidation: Boolean = true): ValidationResult {
    attributeUiState ?: return ValidationResult.Valid

    // Skip validation for non-editable or non-visible fields
    if (!attributeUiState.editable ||
        !attributeUiState.visible
    ) {
        // Read-only or hidden fields always pass, including when they are mandatory and empty.
        return ValidationResult.Valid
    }

    val attrValue = attributeUiState.value
    var validationResult: ValidationResult = ValidationResult.Valid

    when (attributeUiState.fieldType) {
        FieldType.FieldTypeDate, FieldType.FieldTypeDateOnly -> {
            // Get start date based on custom start date column or default project date
            val startDateColumnName = attributeUiState.config?.startDateColumnName
            // With a configured start column, this field's Instant is the finish date and is
            // compared with that column's value. A non-Instant value on either side counts as
            // missing and passes.
            if (startDateColumnName != null) {
                val startDateAttribute = attributesMap[startDateColumnName]
                val startDateValue = startDateAttribute?.value as? Instant
                val finishDateValue = attrValue as? Instant
                // Validate finish date is after start date
                validationResult = isDateValid(startDateValue, finishDateValue, attributeUiState.aliasName ?: "", startDateAttribute?.aliasName ?: "")
            } else {
                // Without a start column, the field's own value is not used. The check compares
                // the projectedStartDate and projectedEndDate entries, and the message uses this
                // field's alias.
                val startDateAttribute = attributesMap["projectedStartDate"]
                val projectEndTimeAttribute = attributesMap["projectedEndDate"]
                val startDateValue = startDateAttribute?.value as? Instant
                val projectEndDateValue = projectEndTimeAttribute?.value as? Instant
                validationResult = isDateValid(startDateValue, projectEndDateValue, attributeUiState.aliasName ?: "", startDateAttribute?.aliasName ?: "")
            }
        }
        FieldType.FieldTypeDouble -> {
            // Accepts a Double or parses its string form, so "3.5" becomes 3.5. A null or
            // unparsable value skips the range check and stays Valid here.
            val doubleValue = (attrValue as? Double) ?: attrValue.toString().toDoubleOrNull()
            doubleValue?.let {
                validationResult = isRangeValid(it, attributeUiState.config,attributeUiState.fieldType.name)
            }
        }
        FieldType.FieldTypeInteger -> {
            // "12" parses to 12, but "12.0" gives null, so that value skips the range check.
            val intValue = (attrValue as? Int) ?: attrValue.toString().toIntOrNull()
            intValue?.let {
                validationResult = isRangeValid(it, attributeUiState.config,attributeUiState.fieldType.name)
            }
        }
        // Only date and date-only attributes inside each task are checked, against that task's own
        // map, so a start column name resolves within the same task. Each list element is cast
        // unchecked to a map. A value that is not a list leaves the result Valid.
        FieldType.FieldTypeTasks -> {
            val taskAttributesError = mutableListOf<ValidationResult>()
            (attrValue as? List<*>)?.let { taskGroups ->
                // Process each task group
                taskGroups.forEach { taskGroup ->
                    // Each group is a Map<String, AttributeUiState>
                    val taskMap = taskGroup as Map<String, AttributeUiState>
                    // Validate each attribute in this task
                    taskMap.forEach { (_, attr) ->
                        if (attr.fieldType == FieldType.FieldTypeDate || attr.fieldType == FieldType.FieldTypeDateOnly) {
                            val taskAttributesErrorResult = isAttributeFieldValid(taskMap, attr, enableRequiredValidation)
                            taskAttributesError.add(taskAttributesErrorResult)
                            val errorMessage = (taskAttributesErrorResult as? ValidationResult.Invalid)?.errorMessage
                            attr.copy(errorText = errorMessage)
                        }
                    }
                }
                // Check if any tasks have errors
                validationResult = if (taskAttributesError.any { it is ValidationResult.Invalid }) {
                    // All task failures collapse into one generic message for the whole tasks
                    // field.
                    ValidationResult.Invalid("Invalid value")
                } else {
                    ValidationResult.Valid
                }
            }
        }
        // For example, count 5 with total 3 is invalid, while count 3 with total 3 is valid. If
        // the value is not this model, or either number is null, the field passes.
        FieldType.FieldTypeCountAndTotal -> {
            val count = (attrValue as? CountTotalValueModel)?.count
            val total = (attrValue as? CountTotalValueModel)?.total
            validationResult = if (count != null && total != null && count > total) {
                ValidationResult.Invalid(text(SharedRes.strings.count_can_not_exceed_the_total))
            } else {
                ValidationResult.Valid
            }
        }

        else -> {}
    }
    // A type-rule error takes precedence over the required-field message.
    if(validationResult is ValidationResult.Invalid){
        return validationResult
    }

    // Non-mandatory fields stop here, so they never reach the required or signature steps.
    if(!attributeUiState.mandatory){
        return ValidationResult.Valid
    }

    // Only validate if required validation is enabled
    if(enableRequiredValidation){
        // Check if value exists - handle empty lists, empty strings, and null
        val hasValue = when (attrValue) {
            // null, an empty collection and a blank string such as "  " count as missing. Any
            // other value, including 0 or false, counts as present.
            null -> false
            is Collection<*> -> attrValue.isNotEmpty() // Handle empty list
            is String -> attrValue.isNotBlank() // Handle empty string
            else -> true // Other types with actual value
        }
        
        if(!hasValue){
            // An empty mandatory field fails only while required validation is enabled. Otherwise
            // it falls through to the signature step.
            return ValidationResult.Invalid(text(SharedRes.strings.required))
        }

    }
    when (attributeUiState.fieldType) {
        FieldType.FieldTypeTimestampSignature,
        FieldType.FieldTypeSignature -> {
            attributeUiState.signatureAttachments?.forEach {
                val signaturePath = it.signatureAttachmentPath
                if (signaturePath != null) {
                    val attributeDefinitionId = getAttributeDefinitionIdFromSignature(signaturePath)
                    // Check whether the signature belongs to this attribute definition
                    if (attributeUiState.attributeDefinitionId.equals(attributeDefinitionId, ignoreCase = false)) {
                        // no validation needed for signature attachments
                        validationResult = ValidationResult.Valid
                    }
                }
            }
        }

        else -> {}
    }

    return validationResult
}

/**
 * The message is formatted with both aliases before the null check. A missing start or finish
 * passes.
 */
private fun isDateValid(startDateValue: Instant?, finishDateValue: Instant?, fieldAliasName: String, startFieldAliasName: String): ValidationResult{
    val errorText = text(SharedRes.strings.error_end_date_validation, fieldAliasName, startFieldAliasName)
    if (startDateValue == null || finishDateValue == null) {
        return ValidationResult.Valid
    }
    // The start must be strictly earlier, so equal instants are reported as invalid.
    if (startDateValue >= finishDateValue) {
        return ValidationResult.Invalid(errorText)
    } else return ValidationResult.Valid
}

/**
 * Only the text after the last "/" is searched, and the pattern is not anchored.
 * "a/b/sig_-12_x.png" yields "-12". A digit run beyond Int range, such as "sig_99999999999_x",
 * yields null through the toIntOrNull filter.
 */
fun getAttributeDefinitionIdFromSignature(signaturePath: String): String? {
    val regex = Regex("sig_(-?[0-9]+)_.*")
    val fileName = signaturePath.substringAfterLast("/")
    return regex.find(fileName)?.groupValues?.get(1)
        ?.takeIf { it.toIntOrNull() != null }
}

/**
 * Validates if a numeric value falls within the configured min/max range
 */
fun <T> isRangeValid(value: T, config: AttributeDefinitionData.Config?, fieldType: String): ValidationResult {
    // If no config, skip validation
    if (config == null ) {
        // Without a config there are no bounds, so any value passes.
        return ValidationResult.Valid
    }

    val configTypeClass = config.type
    val minValue = config.minValue
    val maxValue = config.maxValue
    
    // The branch is chosen by the field type's name string. Any other name passes, and the caller
    // must pass a value whose runtime type matches the branch cast.
    return when (fieldType) {
        FieldType.FieldTypeDouble.name -> {
            // Bounds are stored as strings and are inclusive: with min "0" and max "10", 10.0
            // passes and 10.5 fails on the max check. An unparsable bound is ignored.
            val hasMinIssue = minValue?.toDoubleOrNull()?.let { (value as Double) < it } ?: false
            val hasMaxIssue = maxValue?.toDoubleOrNull()?.let { (value as Double) > it } ?: false
            
            if (hasMinIssue || hasMaxIssue) {
                // The message is chosen by which bound strings are present, not by which one
                // failed. When both are set, the combined range message is used even if only one
                // limit was crossed.
                val errorText = when {
                    minValue != null && maxValue != null -> text(SharedRes.strings.error_range_validation, StringUtils.toString(value as Double), minValue, maxValue)
                    minValue == null -> text(SharedRes.strings.error_range_max_validation, StringUtils.toString(value as Double), maxValue.toString())
                    else -> text(SharedRes.strings.error_range_min_validation, StringUtils.toString(value as Double), minValue)
                }
                ValidationResult.Invalid(errorText)
            } else {
                ValidationResult.Valid
            }
        }
        FieldType.FieldTypeInteger.name -> {
            // Bounds parse as Long and are compared with the Int value, so a limit such as
            // "3000000000" still compares correctly.
            val hasMinIssue = minValue?.toLongOrNull()?.let { (value as Int) < it } ?: false
            val hasMaxIssue = maxValue?.toLongOrNull()?.let { (value as Int) > it } ?: false
            
            if (hasMinIssue || hasMaxIssue) {
                val errorText = when {
                    minValue != null && maxValue != null -> text(SharedRes.strings.error_range_validation, value.toString(), minValue, maxValue)
                    minValue == null -> text(SharedRes.strings.error_range_max_validation, value.toString(), maxValue.toString())
                    else -> text(SharedRes.strings.error_range_min_validation, value.toString(), minValue)
                }
                ValidationResult.Invalid(errorText)
            } else {
                ValidationResult.Valid
            }
        }
        else -> ValidationResult.Valid
    }
}


/**
 * Apply script-based field validations.
 * @param scriptAttributes Map of field names to their script-updated values and validation results
 * @param domainItemUiState Current domain item UI state
 * @param changedFieldName The name of the field that triggered this script execution
 */
fun DomainItemViewModel.applyScriptFieldValidations(
    scriptAttributes: Map<String, AttributeValidation>,
    domainItemUiState: DomainItemUiState,
    changedFieldName: String?
) {
    // Merges values and messages from a script run into a working copy of the attributes, then
    // pushes that copy and the recounted tabs to the view model.
    info("Applying script field validations to ${scriptAttributes.size} fields for changed field: $changedFieldName")

    // Without a current attribute map, nothing is applied and no state or events change.
    val currentAttributes = domainItemUiState.attributes.domainItemAttributes?.toMutableMap() ?: return
    val displayGroupList = domainItemUiState.attributes.displayGroupList
    val customFieldPages = domainItemUiState.attributes.customFieldPages

    // Track if any script errors were found
    var hasScriptErrors = false

    // Apply script updates and validations to each field
    scriptAttributes.forEach { (fieldName, scriptValidation) ->
        val existingAttribute = currentAttributes[fieldName]
        // Script entries naming an unknown field are logged and skipped.
        if (existingAttribute != null) {
            // Update attribute value if provided by script
            val updatedValue = scriptValidation.value?.let { scriptValue ->
                try {
                    // The script value is converted through the attribute's definition type. A
                    // null conversion or an exception keeps the current value.
                    val attrDef = existingAttribute.toAttributeDefinitionData(configCache)
                    attrDef?.baseAbstractType?.getValueWithNullCheck(attrDef, scriptValue, false)
                        ?: existingAttribute.value
                } catch (e: Exception) {
                    warn("Failed to parse script value for field '$fieldName': ${e.message}")
                    existingAttribute.value
                }
            } ?: existingAttribute.value

            val validation = scriptValidation.validation
            // At most one of error, warning or info is set from the validation level, and the
            // other two become null. Only the error level turns on navigation.
            val errorText = if (validation?.level == ValidationLevel.ERROR) {
                hasScriptErrors = true
                validation.message
            } else null
            val warningText = if (validation?.level == ValidationLevel.WARNING) validation.message else null
            val infoText = if (validation?.level == ValidationLevel.INFO) validation.message else null

            // Always apply validation, even if null (to clear previous warnings/errors)
            currentAttributes[fieldName] = existingAttribute.copy(
                value = updatedValue,
                errorText = errorText,
                warningText = warningText,
                infoMessage = infoText
            )

            // These branches only log which of value and message changed, and they do not affect
            // state.
            if (updatedValue != existingAttribute.value && validation != null) {
                info("Updated field '$fieldName': value = $updatedValue, ${validation.level} = '${validation.message}'")
            } else if (updatedValue != existingAttribute.value) {
                info("Updated field '$fieldName' value: $updatedValue")
            } else if (validation != null) {
                info("Applied ${validation.level} validation to field '$fieldName': ${validation.message}")
            }
        } else {
            warn("Field '$fieldName' not found in current attributes")
        }
    }

    // Clear validations for ALL fields that are NOT in scriptAttributes
    val allFieldsWithPreviousValidations = currentAttributes.keys.filter { fieldName ->
        val field = currentAttributes[fieldName]
        // Selects fields carrying any non-empty error, warning or info message.
        field != null && (!field.errorText.isNullOrEmpty() || !field.warningText.isNullOrEmpty() || !field.infoMessage.isNullOrEmpty())
    }

    // Fields named by the script keep the messages just set. Every other field has all three
    // messages removed.
    allFieldsWithPreviousValidations.forEach { fieldName ->
        if (!scriptAttributes.containsKey(fieldName)) {
            val field = currentAttributes[fieldName]
            if (field != null) {
                currentAttributes[fieldName] = field.copy(
                    errorText = null,
                    warningText = null,
                    infoMessage = null
                )
                info("Cleared script validations for field '$fieldName' - script returned no validation")
            }
        }
    }

    // Update error counts for display groups
    val updatedDisplayGroupsList = displayGroupList?.map { currentDisplayGroup ->
        var errorCount = 0
        // Counts only non-empty errorText on page fields. Warnings and info messages do not add to
        // a tab's count.
        customFieldPages?.find { it.name == currentDisplayGroup.title }?.let { currentCustomFieldPage ->
            errorCount = currentCustomFieldPage.fields?.count { field ->
                currentAttributes[field]?.errorText.isNullOrEmpty().not()
            } ?: 0
        }
        currentDisplayGroup.copy(errorCount = errorCount)
    }

    // Update error fields in the view model
    updateErrorFields(currentAttributes, updatedDisplayGroupsList?.toList())

    // Navigate to the first display group with script errors
    if (hasScriptErrors) {
        // Runs only when this script run set an error. Navigation then goes to the first group in
        // list order whose recount is non-zero.
        updatedDisplayGroupsList?.firstOrNull { it.errorCount > 0 }?.let { displayGroup ->
            raiseEvent(DomainItemEvents.OnDisplayGroupSelectedEvent(displayGroup))
            raiseEvent(DomainItemEvents.OpenPageWithValidationError(true))
        }
    }
}
