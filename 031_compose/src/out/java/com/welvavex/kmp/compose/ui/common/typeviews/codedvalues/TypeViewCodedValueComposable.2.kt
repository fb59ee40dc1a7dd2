package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.attributedefinition.CustomFieldDropdownItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListContentData
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope

/**
 * Reading either local outside the provider below throws instead of falling back to a default.
 */
private val LocalScopeProvider =
    compositionLocalOf<CoroutineScope> { throw IllegalStateException("CoroutineScope Not Found!") }
private val DisplayItemProvider =
    compositionLocalOf<TypeViewCodedValueDisplayItem> { throw IllegalStateException("TypeViewCodedValueDisplayItem Not Found!") }

/**
 * Coded value(s) composable.
 * Displays a dropdown list of the possible values and a
 * bottom sheet when selecting an item.
 */
@Composable
fun TypeViewCodedValueComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (uiEvent: AttributeEditorUiEvent) -> Unit,
    onValueChanged: (uiEvent: AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    val displayItem = attributeUiState.toCodedValueDisplayItem()
    val focusRequester = remember { FocusRequester() }
    // Errors and warnings are hidden in read-only views even when the state flags them.
    val showError = displayItem.showError && !displayItem.isReadOnlyView
    val showWarning = displayItem.showWarning && !displayItem.isReadOnlyView
    val scope = rememberCoroutineScope()

    // Saveable, so an open sheet stays open after activity recreation.
    val bottomSheetShown = rememberSaveable { mutableStateOf(false) }

    // Both locals must be provided before the content reads them.
    CompositionLocalProvider(
        DisplayItemProvider provides displayItem,
        LocalScopeProvider provides scope
    ) {
        typeViewCodedValueContent(
            focusRequester = focusRequester,
            showError = showError,
            displayItem = displayItem,
            showWarning = showWarning,
            onValueChanged = onValueChanged,
            bottomSheetShown = bottomSheetShown,
            attributeUiState = attributeUiState,
            onUiEvent = onUiEvent
        )
    }
}

/**
 * @param displayText The text to display.
 */
@Composable
private fun ReadOnlyText(
    displayText: String
) {
    Text(
        text = displayText,
        modifier = Modifier
            .padding(vertical = 5.dp)
            .kmpTestTag("typeViewCodedValueText"),
        color = ModusTheme.colors.onSurface,
        textAlign = TextAlign.Start,
        style = ModusTheme.typography.body2
    )
}

private fun getDisplayText(displayItem: TypeViewCodedValueDisplayItem): String {
    // Multi-select expects the value to be a collection of ids; any other type yields "". Ids
    // match by toString, so 3 and "3" are equal, and names follow dropdown order, not selection
    // order.
    val displayText =
        if (displayItem.dropdownItems?.isNotEmpty() == true && displayItem.isMultiSelect) {
            (displayItem.value as? Collection<*>)?.let { selectedIds ->
                displayItem.dropdownItems
                    .filter { selectedIds.any { id -> it.value?.toString() == id?.toString() } }
                    .joinToString(", ") { it.displayValue.orEmpty() }
            } ?: ""
        } else {
            // In read-only views, a value matching the localized "Please select" entry shows as
            // empty text.
            if (displayItem.isReadOnlyView) { // filter out  "Please select" option
                displayItem.dropdownItems?.filter {
                    it.displayValue.equals(
                        SharedRes.strings.please_select.text()
                    ).not()
                }
            } else {
                displayItem.dropdownItems
            }?.find { it.value?.toString() == displayItem.value?.toString() }?.displayValue ?: ""
        }
    return displayText
}

/**
 * Builds the values bottom sheet content from the dropdown items.
 * Returns null when there are no dropdown items.
 *
 * If none of the items is checked, [CustomFieldDropdownItem.defaultValue] is applied
 * to each item's checked state.
 *
 * @param dropdownItems The dropdown items to use as the choice list, or null.
 * @param displayItem The display item providing view configuration and column name.
 * @param isMultiSelect Whether the bottom sheet should allow multi-selection.
 * @param isStructuredData Whether dropdown item labels are structured text; defaults to false.
 * @param checkedValueProvider Optional lambda to override the checked state of each choice item.
 */
private fun buildBottomSheetContentData(
    dropdownItems: List<CustomFieldDropdownItem>?,
    displayItem: TypeViewCodedValueDisplayItem,
    isMultiSelect: Boolean,
    isStructuredData: Boolean = false,
    checkedValueProvider: ((item: CustomFieldDropdownItem) -> Boolean)? = null
): BottomSheetChoiceListContentData? {
    // Null or empty input yields null, not an empty sheet.
    if (dropdownItems.isNullOrEmpty()) return null
    // When nothing is checked, defaultValue seeds the checked state. This writes into the caller's
    // items, so the seeding persists on them after this returns.
    val checkedItems = dropdownItems.any { it.isChecked }
    if (!checkedItems) {
        dropdownItems.forEach {
            it.isChecked = it.defaultValue ?: false
        }
    }
    return BottomSheetChoiceListContentData(
        bottomSheetTitle = displayItem.attributeColumnName,
        text = displayItem.label,
        multiSelect = isMultiSelect,
        displayItems = dropdownItems.map {
            // A provider result always wins over the stored isChecked; the stored flag is used
            // only when no provider is given.
            BottomSheetChoiceListItemData(
                name = it.displayValue,
                dataValue = it.value,
                isChecked = checkedValueProvider?.invoke(it) ?: it.isChecked,
                valuesJson = it.values_json
            )
        },
        attributeIsStructuredData = isStructuredData,
        singleSelectWithConfirm = displayItem.isSingleSelectWithConfirm,
        singleSelectInfoMessage = displayItem.singleSelectInfoMessage,
        singleSelectConfirmButtonLabel = displayItem.singleSelectConfirmButtonLabel
    )
}
