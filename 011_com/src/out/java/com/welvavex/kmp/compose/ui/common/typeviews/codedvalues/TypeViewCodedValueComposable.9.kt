/*
 * Renders coded-value choice pickers: two inline row variants and a bottom-sheet list. The inline
 * variants show the current selection in a clickable labelled field with a dropdown beneath it.
 * They hold no state of their own: the caller opens the dropdown through dropdownVisible and hears
 * about clicks, dismissals and picks through callbacks, and each pick is sent as the chosen item's
 * value turned into a string. The sheet copies its items into remembered state on first
 * composition, keeps a separate filtered list for searching, and tracks a tri-state select-all
 * box; checkbox changes are written onto the original items, and values go back to the caller only
 * on Done or on a single-select tap.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TriStateCheckbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import org.jetbrains.compose.resources.stringResource

/**
 * Shows the selected option names in a field whose own expanded flag is always false, so only
 * dropdownVisible controls whether the dropdown is open. Items whose isHidden is null count as
 * visible, each entry is labelled by its displayValue as a string, and the per-item content slot
 * is left empty. A pick sends item.value.toString() to onValueSelected, and a dismissal goes to
 * onCloseDropDown.
 */
@Composable
fun RowScope.ChoiceListView(
    label: String,
    focusRequester: FocusRequester,
    displayItem: TypeViewCodedValueDisplayItem,
    dropdownVisible: Boolean,
    onClick: () -> Unit,
    onCloseDropDown: () -> Unit,
    onValueSelected: (String) -> Unit,
) {
    Box {
        // The field only forwards the tap through onClick; opening the dropdown is left to the
        // caller, which must flip dropdownVisible in response.
        ClickableChoiceFieldWithLabel(
            label = label,
            displayText = displayItem.selectedOptionNames,
            expanded = false,
            onClick = { onClick() },
            focusRequester = focusRequester
        )

        // CollectionDropdown is called on the function's RowScope receiver, because inside the Box
        // content the nearest implicit receiver is BoxScope.
        this@ChoiceListView.CollectionDropdown(
            dropDownItems = displayItem.dropdownChoices,
            expanded = dropdownVisible,
            placeholderText = null,
            selectionMaxLinesDistribution = null,
            overflowIndicator = { },
            onDismissRequest = onCloseDropDown,
            hiddenValueTest = { it.isHidden ?: false },
            dropDownValueSelector = { it.displayValue.toString() },
            dropDownItemContent = {}
        ) { item ->
            onValueSelected(item.value.toString())
        }
    }
}

/**
 * Same field and dropdown as ChoiceListView, but each dropdown entry draws two lines: displayValue
 * in a medium-weight label style, then dropdownDescription in a smaller body style with the
 * variant colour. The hidden test, value selector and pick reporting work the same way.
 */
@Composable
fun RowScope.ChoiceListViewWithDetails(
    label: String,
    focusRequester: FocusRequester,
    displayItem: TypeViewCodedValueDisplayItem,
    dropdownVisible: Boolean,
    onClick: () -> Unit,
    onCloseDropDown: () -> Unit,
    onValueSelected: (String) -> Unit,
) {
    Box {
        ClickableChoiceFieldWithLabel(
            label = label,
            displayText = displayItem.selectedOptionNames,
            expanded = false,
            onClick = { onClick() },
            focusRequester = focusRequester
        )

        // The item content lambda receives a nullable item, which is why both texts reach their
        // fields through safe calls before toString.
        this@ChoiceListViewWithDetails.CollectionDropdown(
            dropDownItems = displayItem.dropdownChoices,
            expanded = dropdownVisible,
            placeholderText = null,
            selectionMaxLinesDistribution = null,
            overflowIndicator = { },
            dropDownValueSelector = { it.displayValue.toString() },
            dropDownItemContent = { item ->
                Text(
                    text = item?.displayValue.toString(),
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight(500),
                    color = MaterialTheme.solidColors.onSurface,
                )
                Text(
                    text = item?.dropdownDescription.toString(),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.solidColors.onSurfaceVariant,
                )
            },
            hiddenValueTest = { it.isHidden ?: false },
            onDismissRequest = onCloseDropDown
        ) { item ->
            onValueSelected(item.value.toString())
        }
    }
}

/**
 * Bottom sheet for choosing coded values. In single select, tapping a row reports a one-element
 * list holding that item's value and closes the sheet at once. In multi select, Done reports the
 * values of all checked original items in their original order. The search bar and select-all box
 * appear only for multi select when DisplayMode reports a medium or large list.
 */
@Composable
fun CodedValueChoiceListView(
    currentScreen: BottomSheetContent.CodedValueChoiceListContent,
    closeSheet: () -> Unit,
    onValueSelected: (List<Any?>) -> Unit,
) {
    val isMultiSelect = currentScreen.isMultiSelect

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        content = {
            val originalDisplayItems by remember { mutableStateOf(currentScreen.displayItems) }
            val filteredDropdownItems = remember { mutableStateListOf(*originalDisplayItems.toTypedArray()) }
            var triState by remember { mutableStateOf(ToggleableState.On) }
            var searchText by remember { mutableStateOf("") }

            // Single select keeps the currently chosen option
            val (selectedOption, onOptionSelected) = remember {
                // Because of remember, the starting selection is fixed for the sheet's lifetime:
                // the first item with isChecked wins, and if none is checked the value is null so
                // no row shows as selected. Destructuring yields the current value and its setter.
                mutableStateOf(originalDisplayItems.find { it.isChecked })
            }

            // state to show/hide "select all" checkbox, "Search" and list of choices on sheet
            val displayMode = DisplayMode.fromCount(count = originalDisplayItems.size)

            // Determine checked state once on composition
            remember {
                // This runs once per composition lifetime. All checked gives On, none checked gives
                // Off, a mix gives Indeterminate, and an empty list gives On.
                triState = when {
                    // This check runs against the filtered list, which at this point still holds
                    // every original item.
                    filteredDropdownItems.all { it.isChecked } -> ToggleableState.On
                    filteredDropdownItems.none { it.isChecked } -> ToggleableState.Off
                    else -> ToggleableState.Indeterminate
                }
            }

            // Responsive heights for proportionate sizing
            val listHeight = when {
                // The height depends only on the original item count, so searching never changes
                // the list's size on screen.
                displayMode.isSmallList -> AppTokens.VERY_SMALL_HEIGHT
                displayMode.isMediumList -> AppTokens.SMALL_HEIGHT
                else -> AppTokens.LARGE_HEIGHT
            }

            val searchBarHeight = AppTokens.EXTRA_SMALL_HEIGHT

            // Multi-select with search and toggle-all for longer lists
            if (isMultiSelect && displayMode.isMediumOrLargeList) {
                // The search field takes all remaining width through weight, with the fixed 24dp
                // select-all checkbox after it.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight(),
                    verticalAlignment = Alignment.CenterVertically,
                    content = {
                        SearchBar(
                            text = searchText,
                            modifier = Modifier
                                .weight(1f)
                                .height(searchBarHeight),
                            onTextChange = { newTextFieldValue ->
                                searchText = newTextFieldValue
                                val searchQuery = searchText.lowercase().trim()

                                if (searchQuery.isBlank()) {
                                    // A blank or whitespace-only query restores every original
                                    // item, in original order.
                                    filteredDropdownItems.clear()
                                    filteredDropdownItems.addAll(originalDisplayItems)
                                } else {
                                    // Matching is a case-insensitive substring test on the trimmed
                                    // displayName, and items with a null name never match. For
                                    // example, the query " Ab " becomes "ab", which matches
                                    // "Cable" but not "Ba".
                                    filteredDropdownItems.clear()
                                    filteredDropdownItems.addAll(
                                        originalDisplayItems.filter { displayItems ->
                                            displayItems.displayName?.lowercase()?.trim()?.contains(
                                                searchQuery
                                            ) ?: false
                                        }
                                    )
                                }
                            },
                        )
                        TriStateCheckbox(
                            state = triState,
                            modifier = Modifier
                                .size(24.dp)
                                .align(Alignment.CenterVertically),
                            onClick = {
                                // Anything but all-checked turns every item on, otherwise all go off
                                val checked = triState != ToggleableState.On
                                val updatedOriginalItems = mutableListOf<BottomSheetChoiceListItemData>()

                                originalDisplayItems.forEach { listItem ->
                                    // toggle all list item checkboxes
                                    listItem.isChecked = checked

                                    // Get the corresponding item in the filtered list, if it's present
                                    val filteredItem = filteredDropdownItems.find {
                                        // An original is kept in the rebuilt list whenever any
                                        // filtered item has the same displayName.
                                        it.displayName == listItem.displayName
                                    }

                                    // Only items visible under the current search are added back,
                                    // so the search result stays in place. Every original item,
                                    // visible or not, has already had its isChecked changed by
                                    // this point.
                                    if (filteredItem != null) {
                                        // The list gets copies carrying the new flag, and clearing
                                        // then refilling the state list makes the visible rows
                                        // recompose with their new checked state.
                                        updatedOriginalItems.add(listItem.copy(isChecked = checked))
                                    }
                                }

                                filteredDropdownItems.clear()
                                filteredDropdownItems.addAll(updatedOriginalItems)

                                triState = if (checked) ToggleableState.On else ToggleableState.Off
                            },
                        )
                    }
                )
            }
            LazyListScrollable(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(listHeight),
            ) {
                // Rows are drawn from the filtered list, while the checkbox handler and the Done
                // button read and write the original items.
                items(filteredDropdownItems) { item ->
                    if (isMultiSelect) {
                        // The tapped row is looked up in the original list by displayName, with an
                        // empty name used when the row item is null. If nothing matches, the tap
                        // changes nothing.
                        MultiSelectChoiceListItem(
                            checkboxPosition = CheckboxPosition.START,
                            item = item,
                            onItemChecked = { checkedItem, isChecked ->
                                val targetItem = originalDisplayItems.find { original ->
                                    original.displayName == checkedItem?.displayName ?: ""
                                }

                                if (targetItem == null)
                                    return@MultiSelectChoiceListItem

                                targetItem.isChecked = isChecked
                                triState = when {
                                    // The header state is recomputed over all original items,
                                    // including ones hidden by the search. For example, 3 of 5
                                    // checked gives Indeterminate and 5 of 5 gives On.
                                    originalDisplayItems.all { it.isChecked } -> ToggleableState.On
                                    originalDisplayItems.none { it.isChecked } -> ToggleableState.Off
                                    else -> ToggleableState.Indeterminate
                                }
                            }
                        )
                    } else {
                        // Selecting a row records it as the chosen option, reports a one-element
                        // list with its value, then closes the sheet.
                        SingleSelectChoiceListItem(
                            item = item,
                            selectedOption = selectedOption,
                            onOptionSelected = { selected ->
                                onOptionSelected(selected)
                                onValueSelected(listOf(selected.value))
                                closeSheet()
                            },
                            originalDisplayItems = originalDisplayItems,
                            closeSheet = closeSheet
                        )
                    }
                }
            }
            if (isMultiSelect) {
                //Done Button
                BottomSheetSubPanelWithActionButtons(
                    modifier = Modifier.wrapContentSize(),
                    imeVisible = false,
                    onClick = {
                        val selectedValues = originalDisplayItems
                            .filter { it.isChecked }
                            .map { it.value }
                        // Pass back to parent
                        onValueSelected(selectedValues)
                        closeSheet()
                    },
                    buttonText = stringResource(Res.string.done)
                )
            }
        }
    )
}

/**
 * Draws one single-select row, which counts as checked when the item equals the remembered
 * selection by ==. A null displayName shows as empty text, and tapping the row passes this item to
 * onOptionSelected.
 */
@Composable
fun SingleSelectChoiceListItem(
    item: BottomSheetChoiceListItemData,
    selectedOption: BottomSheetChoiceListItemData?,
    onOptionSelected: (BottomSheetChoiceListItemData) -> Unit,
    originalDisplayItems: Collection<BottomSheetChoiceListItemData>,
    closeSheet: () -> Unit,
) {
    // The line count is the number of newlines in displayName plus one: "a\nb" gives 2, text
    // without a newline gives 1, and a null name gives 1.
    ChoiceListItem(
        colorScheme = MaterialTheme.solidColors,
        typography = MaterialTheme.typography,
        messageText = item.displayName ?: "",
        isEnabled = item.isEnabled,
        isSingleSelect = true,
        isChecked = item == selectedOption,
        maximumLines = (item.displayName?.count { it == '\n' } ?: 0) + 1,
        objectCount = item.objectCount,
        onNavigationSelected = { onOptionSelected(item) },
    )
}
