/*
 * Builds the boolean display model from an attribute's UI state by turning each dropdown option
 * into an item marked checked and default when it matches the current value. The editable flag
 * drives both read-only and mandatory, and any error text sets the error flag.
 */
@file:JvmName("TypeViewBooleanDisplayItemKt")

package com.welvavex.kmp.compose.ui.common.typeviews.boolean_

import com.welvavex.data.repository.attributedefinition.CustomFieldDropdownItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

/**
 * Creates a [TypeViewBooleanDisplayItem] from this [AttributeUiState].
 *
 * Boolean fields are always single-select, never multi-select.
 * The [AttributeUiState.value] is converted to its string form.
 */
fun AttributeUiState.createTypeBooleanDisplayItem(): TypeViewBooleanDisplayItem {
    // Mandatory shows only on editable fields, and showLabelInCard is true when config is absent.
    return TypeViewBooleanDisplayItem(
        categoryColor = this.categoryColor,
        isMultiSelect = false,
        dropdownItems = this.dropDownItems?.map {
            // Matching compares toString forms, so a null option value and a null state value both
            // give "null" and match; option 1 against state 1 gives "1" equals "1", so the item is
            // checked.
            CustomFieldDropdownItem(
                value = it.value?.toString(),
                columnName = this.columnName,
                displayValue = it.displayText,
                defaultValue = it.value.toString() == this.value.toString(),
                isChecked = it.value.toString() == this.value.toString(),
            )
        },
        value = this.value?.toString() ?: "",
        mandatory = this.editable && this.mandatory,
        // --- Base fields ---
        isReadOnlyView = !this.editable,
        label = this.aliasName,
        instructions = this.instructions,
        showFillButton = this.showFillButton,
        showError = this.errorText != null,
        showLabelInCard = this.config?.showLabelInCard ?: true,
        errorText = this.errorText ?: "",
        attachmentCount = 0,
        attributeColumnName = this.columnName,
        fieldSpecificAttachments = this.fieldSpecificAttachments
    )
}
