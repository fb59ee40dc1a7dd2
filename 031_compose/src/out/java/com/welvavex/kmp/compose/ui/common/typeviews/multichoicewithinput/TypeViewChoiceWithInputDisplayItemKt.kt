/*
 * Builds the display model for a choice-with-input attribute from its UI state. It reads the
 * stored selections, names each one from the matching dropdown option and rebuilds the option list
 * under this attribute's column name. A null value, null options or null config fall back to empty
 * lists and default flags.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multichoicewithinput

import com.welvavex.data.repository.attributedefinition.CustomFieldDropdownItem
import com.welvavex.data.repository.attributedefinition.attributeType.ChoiceWithInput
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

import kotlinx.collections.immutable.toPersistentList

fun AttributeUiState.createChoiceWithInputDisplayItem(): TypeViewChoiceWithInputDisplayItem {

    val selectedEntries = (this.value as? List<ChoiceWithInput>) ?: emptyList()
    val options = this.dropDownItems ?: emptyList()
    val inputFieldTypeIsString = this.config?.setMultiChoiceInputFieldAsString ?: false

    // Each selection takes the display text of the first option whose value equals its id; with no
    // match, displayName becomes null.
    val selectedEntriesWithDisplayNames = selectedEntries.map { selection ->
        selection.copy(
            displayName = options.find { it.value == selection.id }?.displayText
        )
    }

    // Options are copied with this attribute's column name and isSelected set to false, so the
    // list itself marks no option as chosen.
    val dropDownList = options.map {
        CustomFieldDropdownItem(
            value = it.value,
            attributeColumnName = this.columnName,
            displayText = it.displayText,
            isKeywordsCategory = false,
            isSelected = false,
            additionalDisplayText = it.additionalDisplayText
        )
    }.toPersistentList()

    // Mandatory needs editable too: mandatory true with editable false gives false. A null
    // errorText hides the error and becomes an empty string.
    return TypeViewChoiceWithInputDisplayItem(
        attributeColumnName = this.columnName,
        label = this.aliasName,
        instructions = this.instructions,
        isReadOnlyView = this.isReadOnly,
        showError = this.errorText != null,
        errorText = this.errorText.orEmpty(),
        inputFieldTypeIsString = inputFieldTypeIsString,
        selectedEntries = selectedEntriesWithDisplayNames,
        mandatory = this.editable && this.mandatory,
        dropdownItems = dropDownList,
        isDeleteButtonVisible = this.config?.isDeleteButtonVisible ?: true,
        isCreate = this.isCreate
    )
}
