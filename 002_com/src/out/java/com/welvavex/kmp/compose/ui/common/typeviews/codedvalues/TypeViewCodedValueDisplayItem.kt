/*
 * Holds the state of one coded-value field in a type view and builds its display text from the
 * selected value and the dropdown items.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attributedefinition.CustomFieldDropdownItem
import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem

import kotlinx.collections.immutable.ImmutableList

/**
 * Most properties have defaults, but callers must always pass showDropDownItemsInline and
 * instructions.
 */
public data class TypeViewCodedValueDisplayItem(
    val attributeAttachmentCount : Int = 0,
    val contentLength : Int = 1000,
    val categoryColor: String? = null,
    val isMultiSelect: Boolean = true,
    val dropdownItems: ImmutableList<CustomFieldDropdownItem>? = null,
    val value: Any? = null,
    val mandatory: Boolean = false,
    val showDropDownItemsInline: Boolean,
    override val isReadOnlyView: Boolean = false,
    override val label: String = "",
    override val description: String? = null,
    override val instructions: String?,
    override val showFillButton: Boolean = false,
    override val showError: Boolean = false,
    override val showLabelInCard: Boolean = false,
    override val errorText: String = "",
    override val canAddAttachments: Boolean = true,
    override val attachmentCount: Int = 0,
    override val attributeColumnName: String = "",
    override val fieldSpecificAttachments: List<AttachmentListDisplayItem>? = null
) : BaseTypeDisplayItem() {
    // Display values of the dropdown items matching the value; a collection of ids when multi-select.
    override val valueDisplayText: String
        get() = if(value == null) ""
            else if (dropdownItems.isNullOrEmpty() || !isMultiSelect) {
                // Used for single select, or when there are no items. Values are compared by
                // toString, so Int 2 matches an item value "2". The first match wins, and no match
                // gives empty text.
                dropdownItems?.find { dropDownItem ->
                    dropDownItem.value?.toString() == value.toString()
                }?.displayValue ?: ""
            }
            else if (value is Collection<*>){
                // The result keeps dropdown order, not selection order: items (1, Red) and (2,
                // Blue) with value [2, 1] give "Red, Blue". A value that is not a collection gives
                // empty text in multi-select.
                dropdownItems.filter { dropDownItem ->
                        value.any { selectedValue ->
                            dropDownItem.value?.toString() == selectedValue?.toString()
                        }
                    }
                    .map { it.displayValue }.joinToString(", ")
            }
            else ""
}
