/*
 * Holds what a choice-with-input field needs to render: its label and instructions, error state,
 * the chosen entries, the dropdown options and flags for read-only, delete and create modes.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multichoicewithinput

import com.welvavex.data.repository.attributedefinition.CustomFieldDropdownItem
import com.welvavex.data.repository.attributedefinition.attributeType.ChoiceWithInput
import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem

import kotlinx.collections.immutable.ImmutableList

/**
 * Built by createChoiceWithInputDisplayItem; the defaults describe an editable, optional field
 * with no selections, no options, no error and the delete button shown.
 */
data class TypeViewChoiceWithInputDisplayItem(
    override val attributeColumnName: String = "",
    override val label: String = "",
    override val instructions: String? = null,
    override val isReadOnlyView: Boolean = false,
    override val showError: Boolean = false,
    override val errorText: String = "",
    val inputFieldTypeIsString: Boolean = false,
    val selectedEntries: List<ChoiceWithInput> = emptyList(),
    val mandatory: Boolean = false,
    val dropdownItems: ImmutableList<CustomFieldDropdownItem>? = null,
    val isDeleteButtonVisible: Boolean = true,
    val isCreate: Boolean = false,
) : BaseTypeDisplayItem()
