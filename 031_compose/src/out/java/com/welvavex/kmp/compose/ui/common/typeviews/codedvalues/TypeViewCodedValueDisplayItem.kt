package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attributedefinition.CustomFieldDropdownItem
import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem
import kotlinx.collections.immutable.ImmutableList
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiStateDropDownOption
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.collections.immutable.toPersistentList

/**
 * Data class representing a dropdown field display item with all required information for the dropdown view.
 *
 * @param attributeAttachmentCount Number of attachments for this attribute
 * @param contentLength Maximum content length
 * @param categoryColor Category color for the field label
 * @param isMultiSelect Whether multiple values can be selected for this field
 * @param dropdownItems List of dropdown options with displayValue and value pairs
 * @param value Current field value
 * @param mandatory Whether the field is mandatory
 * @param showDropDownItemsInline Whether the dropdown items are shown inline
 * @param isStructuredData Whether the current form assignment is structured data.
 * @param listDataInfoMessage Contains the list of info messages.
 * @param isSingleSelectWithConfirm Whether the field is a single select field with confirmation.
 * @param singleSelectInfoMessage Info message for single select dropdown.
 * @param singleSelectConfirmButtonLabel Confirm button label for single select dropdown.
 * @param isReadOnlyView Whether the field is read-only
 * @param label The field label for display
 * @param description The field description
 * @param instructions The field instructions
 * @param showFillButton Whether to show fill button
 * @param showError Whether to show error state
 * @param showLabelInCard Whether to show the label in the card
 * @param errorText The error text
 * @param showWarning Whether to show warning state
 * @param warningText The warning text
 * @param canAddAttachments Whether attachments can be added
 * @param attachmentCount Number of attachments for this field
 * @param attributeColumnName The attribute column name for identifying the field
 * @param fieldSpecificAttachments Attachments belonging to this field
 */
data class TypeViewCodedValueDisplayItem(
    val attributeAttachmentCount: Int = 0,
    val contentLength: Int = 1000,
    val categoryColor: String? = null,
    val isMultiSelect: Boolean = true,
    val dropdownItems: ImmutableList<CustomFieldDropdownItem>? = null,
    val value: Any? = null,
    val mandatory : Boolean = false,
    val showDropDownItemsInline: Boolean,
    val isStructuredData: Boolean = false,
    val listDataInfoMessage: Map<String,String>? = null,
    val isSingleSelectWithConfirm: Boolean = false,
    val singleSelectInfoMessage : String ?= null,
    val singleSelectConfirmButtonLabel : String ?= null,
    override val isReadOnlyView: Boolean = false,
    override val label: String = "",
    override val description: String? = null,
    override val instructions: String?,
    override val showFillButton: Boolean = false,
    override val showError: Boolean = false,
    override val showLabelInCard : Boolean = false,
    override val errorText: String = "",
    override val showWarning: Boolean = false,
    override val warningText: String = "",
    override val canAddAttachments: Boolean = true,
    override val attachmentCount: Int = 0,
    override val attributeColumnName: String = "",
    override val fieldSpecificAttachments: List<AttachmentListDisplayItem>? = null
) : BaseTypeDisplayItem() {

    /**
     * Builds the text shown for the current value, or "" when nothing matches. Values are compared
     * by their toString() forms, so a stored 1 matches an item whose value is "1".
     */
    override fun getValueDisplayText(): String {
        val currentValue = value
        val items = dropdownItems
        if (currentValue == null) return ""
        when {
            // Multi-select: join the display values of the selected items
            !items.isNullOrEmpty() && isMultiSelect -> {
                // Selected values are expected as a collection
                val currentValueCollection = currentValue as? Collection<*>
                if (currentValueCollection != null) {
                    // Output follows dropdown order, not selection order, and each item appears
                    // once. With items A="1" and B="2", the value listOf("2", "1", "2") gives "A,
                    // B". Items with a null displayValue are left out.
                    return items.filter { item ->
                        currentValueCollection.any { it != null && item.value?.toString() == it.toString() }
                    }.mapNotNull { item ->
                        item.displayValue
                    }.joinToString(", ")
                }else{
                    // In multi-select mode a value that is not a collection shows nothing. It
                    // never reaches the single-value match at the end.
                    return ""
                }
            }
            // Single select with a collection value: display the first selected item
            !isMultiSelect -> {
                val currentValueCollection = currentValue as? Collection<*>
               // Only the first element counts. A value that is not a collection, or an empty
               // collection, falls through to the direct match below.
               if(currentValueCollection != null && currentValueCollection.isNotEmpty()){
                   // If the first element matches no item, this returns "" and does not fall
                   // through to the direct match.
                   return items?.let { list ->
                       list.firstOrNull { item ->
                           item.value?.toString() == currentValueCollection.firstOrNull()?.toString()
                       }?.displayValue
                   } ?: ""
               }
            }
        }
        // All other cases: match the value itself
        return items?.let { list ->
            list.firstOrNull { item ->
                item.value?.toString() == currentValue.toString()
            }?.displayValue
        } ?: ""
    }
}

/**
 * A null dropDownItems yields an empty item list, with no placeholder added.
 */
fun AttributeUiState.toCodedValueDisplayItem(): TypeViewCodedValueDisplayItem {
    // Convert AttributeUiStateDropDownOption to CustomFieldDropdownItem

    val selectedValue = value as? Collection<*>
    // A null config counts as no default configured.
    val hasDefaultValueConfigured = config?.setDefaultValueWhenNull == true

    // Only add "Please Select" when:
    // - Not mandatory
    // - Not multi-select
    // - Not showDropDownItemsInline (checkboxes)
    // - Default value (setDefaultValueWhenNull) is NOT configured
    val itemsToUse: List<AttributeUiStateDropDownOption>? = if (!mandatory && !multiSelect && !showDropDownItemsInline && !hasDefaultValueConfigured) {
        // Copies the list so the placeholder is never added to dropDownItems itself.
        val modifiableList = dropDownItems?.toMutableList()
        // The placeholder has a null value, goes first and stands for no selection.
        modifiableList?.add(0, AttributeUiStateDropDownOption(null, text(SharedRes.strings.please_select)))
        modifiableList
    } else {
        dropDownItems
    }

    // Collection values select by membership; otherwise string forms compare, so a null value
    // ("null") selects the placeholder.
    val dropdownItems = itemsToUse
        ?.map { item ->
            com.welvavex.data.repository.attributedefinition
                .CustomFieldDropdownItem(
                    codedValue = item.value,
                    columnName = columnName,
                    displayText = item.displayText,
                    false,
                    isSelected = selectedValue?.contains(item.value) ?: (value.toString() == item.value.toString()),
                    additionalDisplayText = item.additionalDisplayText,
                )
        }.orEmpty()
        .toPersistentList()
    // Without config, the label shows in the card; a null errorText or warningText clears its flag
    // and becomes "".
    return TypeViewCodedValueDisplayItem(
        attributeAttachmentCount = fieldAttachmentCount,
        categoryColor = categoryColor,
        isMultiSelect = multiSelect,
        dropdownItems = dropdownItems,
        value = value,
        mandatory = editable && mandatory,
        showDropDownItemsInline = showDropDownItemsInline,
        isStructuredData = config?.isStructuredData == true,
        listDataInfoMessage = config?.toastInfoMessage,
        isSingleSelectWithConfirm = config?.isSingleSelectWithConfirm == true,
        singleSelectInfoMessage = config?.singleSelectInfoMessage,
        singleSelectConfirmButtonLabel = config?.singleSelectConfirmButtonLabel,
        isReadOnlyView = isReadOnly,
        label = aliasName,
        description = description,
        instructions = instructions,
        showFillButton = showFillButton,
        showError = errorText != null,
        showLabelInCard = config?.showLabelInCard ?: true,
        errorText = errorText ?: "",
        showWarning = warningText != null,
        warningText = warningText ?: "",
        canAddAttachments = canAddAttachments,
        attributeColumnName = columnName,
        fieldSpecificAttachments = fieldSpecificAttachments,
    )
}
