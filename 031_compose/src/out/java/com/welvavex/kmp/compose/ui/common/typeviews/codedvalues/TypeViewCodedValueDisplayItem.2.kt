package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiStateDropDownOption
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.collections.immutable.toPersistentList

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
        fieldAttachmentCount = fieldAttachmentCount,
        categoryColor = categoryColor,
        multiSelect = multiSelect,
        items = dropdownItems,
        selectedItem = value,
        isEditable = editable && mandatory,
        showDropDownItemsInline = showDropDownItemsInline,
        isStructuredData = config?.isStructuredData == true,
        toastInfoMessage = config?.toastInfoMessage,
        isSingleSelectWithConfirm = config?.isSingleSelectWithConfirm == true,
        singleSelectInfoMessage = config?.singleSelectInfoMessage,
        singleSelectConfirmButtonLabel = config?.singleSelectConfirmButtonLabel,
        isReadOnly = isReadOnly,
        label = aliasName,
        description = description,
        instructions = instructions,
        showFillButton = showFillButton,
        hasError = errorText != null,
        showLabelInCard = config?.showLabelInCard ?: true,
        errorText = errorText ?: "",
        hasWarning = warningText != null,
        warningText = warningText ?: "",
        canAddAttachments = canAddAttachments,
        columnName = columnName,
        fieldSpecificAttachments = fieldSpecificAttachments,
    )
}
