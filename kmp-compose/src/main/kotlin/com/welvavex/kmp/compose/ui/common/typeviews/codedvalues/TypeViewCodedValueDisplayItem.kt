/*
 * Holds the settings and current value for a coded-value field and derives its display text by
 * matching the selected value or values against the dropdown items.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attributedefinition.CustomFieldDropdownItem
import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem
import kotlinx.collections.immutable.ImmutableList

data class TypeViewCodedValueDisplayItem(
    val attributeAttachmentCount: Int = 0,
    val contentLength: Int = 1000,
    val categoryColor: String? = null,
    val isMultiSelect: Boolean = true,
    val dropdownItems: ImmutableList<CustomFieldDropdownItem>? = null,
    /**
     * A single selected value, or a collection of selected values when multi-select
     */
    val value: Any? = null,
    val mandatory: Boolean = false,
    val showDropDownItemsInline: Boolean,
    val isStructuredData: Boolean = false,
    override val isReadOnlyView: Boolean = false,
    override val label: String = "",
    override val description: String? = null,
    override val instructions: String?,
    override val showFillButton: Boolean = false,
    override val showError: Boolean = false,
    override val showLabelInCard: Boolean = false,
    override val errorText: String = "",
    override val showWarning: Boolean = false,
    override val warningText: String = "",
    override val canAddAttachments: Boolean = true,
    override val attachmentCount: Int = 0,
    override val attributeColumnName: String = "",
    override val fieldSpecificAttachments: List<AttachmentListDisplayItem>? = null,
): BaseTypeDisplayItem() {
    /**
     * Items and selections are compared by their toString forms, so a selected Int 3 matches an
     * item whose value is "3". The multi-select branch runs only when isMultiSelect is set and
     * items exist; otherwise the first matching item's displayValue is used, or "" if nothing
     * matches.
     */
    override val valueDisplayText: String
        get() {
            if (value == null) {
                return ""
            }

            // Multi select
            return if (dropdownItems?.isNotEmpty() == true && isMultiSelect) {
                // In the multi-select branch, a value that is not a Collection yields "" rather
                // than being treated as a single selection.
                val selectedItems = value as? Collection<*> ?: return ""
                // The result keeps dropdownItems order, not selection order, and drops selections
                // with no matching item.
                val matchingItems = dropdownItems.filter { dropDownItem ->
                    selectedItems.any { selectedItem ->
                        dropDownItem.value?.toString() == selectedItem?.toString()
                    }
                }
                // For example, items A=1, B=2, C=3 with value listOf(3, 1) give "A, C".
                matchingItems.map { "${it.displayValue}" }.joinToString(", ")
            } else {
                "${dropdownItems?.firstOrNull { it.value?.toString() == value.toString() }?.displayValue ?: ""}"
            }
        }
}
