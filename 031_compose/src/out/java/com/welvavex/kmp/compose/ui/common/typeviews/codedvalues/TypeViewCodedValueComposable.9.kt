/*
 * Shows a bottom sheet that lets the user pick one or more coded values and passes the choice back
 * through onValueSelected. It works in one of three exclusive modes: multi-select, single-select
 * with a confirm button, or single-select that returns as soon as a row is tapped. The full list
 * lives in saveable state. A searched subset is kept in a separate snapshot list, and every click
 * writes to the full list first and then re-syncs the subset from it by matching value. The
 * select-all state and the checked count are kept alongside these lists and drive the select-all
 * checkbox and whether the confirm button is enabled.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusRadioButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.modus.ModusTriStateCheckbox
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.LocalizedString
import com.welvavex.kmp.compose.ui.common.SearchField
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

// Bottom sheet listing coded values: a search field, an optional info message,
// a select-all checkbox for multi-select, the scrollable list and a confirm button.
@Composable
fun CodedValueChoiceListView(
    currentScreen: BottomSheetContent.CodedValueChoiceListContent,
    closeSheet: () -> Unit,
    onValueSelected: (newValue: Any) -> Unit,
) {
        // The later Row uses weight(1f) inside this Column, so the list fills whatever height the
        // search field, message, checkbox and button bar leave over.
        Column(
            modifier =
                Modifier.fillMaxHeight()
                    .background(ModusTheme.colors.surface)
                    .kmpTestTag("codedValueBottomSheet"),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val isMultiSelect = currentScreen.data.isMultiSelect()
            val isStructuredData = currentScreen.data.isStructuredData()
            // Multi-select wins over confirm mode, so at most one of the two flags is true. When
            // both are false, a tap selects a row and closes the sheet at once.
            val isSingleSelectWithConfirm = currentScreen.data.isSingleSelectWithConfirm() && !isMultiSelect

            // This full list is the source that search filters from and that the confirm button
            // reads. Its initial value is computed only on the first composition, and the list is
            // saved across recreation.
            val originalDisplayItems =
                rememberSaveable {
                    mutableStateOf(
                        if (isSingleSelectWithConfirm) {
                            // In confirm mode, rows whose value is null are dropped, so they can
                            // never be selected or returned.
                            currentScreen.data.displayItem.filter { it.value != null }
                        } else {
                            currentScreen.data.displayItem
                        },
                    )
                }
            // The visible rows start as a copy of the full list and are replaced in place on every
            // search or click. This list is not saveable, so after recreation it is rebuilt from
            // the saved full list.
            val filteredDropdownItems = remember { originalDisplayItems.value.toMutableStateList() }
            // The select-all state is computed from the visible rows, not the full list. It is
            // recomputed after each search change and each multi-select click.
            val triState = remember { mutableStateOf(updateTriState(filteredDropdownItems)) }
            // The checked count is seeded from the full list. After that it changes only through
            // processCheckBoxUpdate, and in multi-select it decides whether the confirm button is
            // enabled.
            val checkedCount = remember { mutableStateOf(originalDisplayItems.value.count { it.isChecked }) }
            // This is evaluated on every recomposition, but only its first value seeds
            // selectedOption below.
            val choiceListItemData = filteredDropdownItems.firstOrNull { it.isChecked }
            // selectedOption is the currently chosen row for the single-select modes.
            // onOptionSelected is its setter.
            val (selectedOption, onOptionSelected) = remember { mutableStateOf(choiceListItemData) }
            val searchText = remember { mutableStateOf("") }

            SearchField(
                Modifier.fillMaxWidth()
                    .padding(16.dp)
                    .kmpTestTag("CodedValueSearchField"),
                true,
                placeholder = LocalizedString.search,
                query = searchText.value,
                onQueryChange = { newQuery ->
                    searchText.value = newQuery
                    if (newQuery.isEmpty()) {
                        filteredDropdownItems.clear()
                        filteredDropdownItems.addAll(originalDisplayItems.value)
                    } else {
                        // Matching is a case-insensitive prefix test on displayText against the
                        // full list. For example, the query "ab" keeps "Abc" and drops "Cab".
                        val filteredItems =
                            originalDisplayItems.value.filter {
                                it.displayText.startsWith(newQuery, ignoreCase = true)
                            }
                        filteredDropdownItems.clear()
                        filteredDropdownItems.addAll(filteredItems)
                    }
                    triState.value = updateTriState(filteredDropdownItems)
                },
            )
            // The hint is shown only in confirm mode, and only when the message is neither null
            // nor empty.
            if (isSingleSelectWithConfirm && !currentScreen.data.singleSelectInfoMessage.isNullOrEmpty()) {
                ModusText(
                    text = currentScreen.data.singleSelectInfoMessage,
                    textStyle = ModusTheme.typography.body2,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    textColor = ModusTheme.colors.onSurfaceVariant,
                )
            }
            if (isMultiSelect) {
                // Select-all acts only on the visible rows, so rows hidden by the search keep
                // their checked state.
                ModusTriStateCheckbox(
                    modifier = Modifier.fillMaxWidth().height(56.dp).background(ModusTheme.colors.background),
                    checkBoxLabel = text(SharedRes.strings.filter_option_status_select_all),
                    toggleableState = triState.value,
                    onCheckboxClick = {
                        val newState = triState.value == ToggleableState.On
                        triState.value = if (newState) ToggleableState.Off else ToggleableState.On
                        if (newState) {
                            // When the checkbox is On, each checked visible row is passed to
                            // processCheckBoxUpdate. When it is Off or Indeterminate, the
                            // unchecked ones are passed instead. For example, Indeterminate
                            // becomes On and the still-unchecked rows are handled.
                            filteredDropdownItems.forEach {
                                // Only deselect items that are currently selected (isChecked == true).
                                if (it.isChecked) {
                                    processCheckBoxUpdate(it, originalDisplayItems, checkedCount)
                                }
                            }
                        } else {
                            filteredDropdownItems.forEach {
                                // Only select items that are currently not checked.
                                if (!(it.isChecked)) {
                                    processCheckBoxUpdate(it, originalDisplayItems, checkedCount)
                                }
                            }
                        }
                        filteredDropdownItems.replaceAll { item ->
                            originalDisplayItems.value.firstOrNull { it.value == item.value } ?: item
                        }
                    },
                )
            }
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                LazyListScrollable(
                    modifier = Modifier.fillMaxWidth().padding(vertical = if (isMultiSelect) 0.dp else 16.dp),
                    verticalListState = rememberLazyListState(),
                    listContents = {
                        if (filteredDropdownItems.isEmpty()) {
                            item {
                                Box(
                                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    ModusText(
                                        text = text(SharedRes.strings.search_no_results_found),
                                        textStyle = ModusTheme.typography.body1,
                                        textColor = ModusTheme.colors.secondary,
                                    )
                                }
                            }
                        } else {
                            // Rows are addressed by index, and the index also goes into each row's
                            // test tag.
                            items(filteredDropdownItems.size) {
                                val item = filteredDropdownItems[it]
                                ModusRadioButton(
                                    modifier = Modifier.kmpTestTag("codedValueRadioButton$it").fillMaxWidth().padding(horizontal = 8.dp),
                                    checked = if (isMultiSelect) item.isChecked else item == selectedOption && item.isChecked,
                                    inErrorState = false,
                                    lightTheme = false,
                                    radioLabel = item.displayText,
                                    onRadioClick = {
                                        // When onRadioClick is triggered, immediately update the UI state
                                        // and the data.
                                        if (isMultiSelect) {
                                            // Each multi-select click goes through the same
                                            // sequence: update the full list and count, refresh
                                            // the visible rows by value, then recompute
                                            // select-all.
                                            processCheckBoxUpdate(item, originalDisplayItems, checkedCount)
                                            filteredDropdownItems.replaceAll { row ->
                                                originalDisplayItems.value.firstOrNull { it.value == row.value } ?: row
                                            }
                                            triState.value = updateTriState(filteredDropdownItems)
                                        } else if (isSingleSelectWithConfirm) {
                                            // Only the tapped row is checked among the visible
                                            // rows. The comparison is full equality with the
                                            // tapped row, so every other visible row is unchecked.
                                            filteredDropdownItems.replaceAll { data ->
                                                data.copy(isChecked = data == item)
                                            }
                                            // The row that needs to be updated and the row which is unselected
                                            // might both be filtered items.
                                            // So we have to update both display item array and filtered item
                                            // array.
                                            val updatedItems =
                                                originalDisplayItems.value.map { choice ->
                                                    val isChecked = choice.value == item.value
                                                    if (choice != selectedOption) {
                                                        choice.copy(isChecked = isChecked)
                                                    } else {
                                                        choice.copy(isChecked = isChecked)
                                                    }
                                                }
                                            // The full list is replaced, not mutated in place, so
                                            // the saveable state stores the new selection that the
                                            // confirm button later reads.
                                            originalDisplayItems.value = updatedItems
                                            // Storing a checked copy makes selectedOption equal
                                            // the refreshed visible row, so that row renders as
                                            // checked and the confirm button becomes enabled.
                                            onOptionSelected(item.copy(isChecked = true))
                                        } else {
                                            // In immediate mode the result is sent and the sheet
                                            // closes during this same click.
                                            triState.value = ToggleableState.Off
                                            val items =
                                                when {
                                                    // For structured data, the result is a list of every
                                                    // row in the full list that shares the tapped row's
                                                    // parentItemValue or is already checked. For
                                                    // example, tapping a child of parent P returns all
                                                    // of P's children plus any checked rows under other
                                                    // parents.
                                                    isStructuredData ->
                                                        originalDisplayItems.value.filter { newItem ->
                                                            // If the user selects multiple children of a parent,
                                                            // we show selected items as checked preventing
                                                            // duplicates.
                                                            newItem.parentItemValue == item.parentItemValue || newItem.isChecked
                                                        }
                                                    else -> item
                                                }
                                            // onValueSelected takes Any, so it receives either
                                            // that list or the single tapped row.
                                            onValueSelected(items)
                                            closeSheet()
                                        }
                                    },
                                )
                                // Spacing is added between rows but not after the last one.
                                if (it != filteredDropdownItems.lastIndex) {
                                    Spacer(Modifier.height(8.dp))
                                }
                            }
                        }
                    },
                )
            }
            // The button bar appears only in the two modes that need an explicit confirm.
            if (isMultiSelect || isSingleSelectWithConfirm) {
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Bottom,
                    horizontalAlignment = Alignment.Start
                ) {
                    HorizontalDivider(
                        modifier = Modifier.fillMaxWidth().background(ModusTheme.colors.outline),
                    )
                    Row(
                        modifier = Modifier.padding(16.dp).fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Bottom
                    ) {
                        // The label is the shared "add" text followed by the confirm label or the
                        // display name. A null label becomes an empty string.
                        ModusButton(
                            modifier = Modifier.kmpTestTag("codedValueChoiceListSaveButton").fillMaxWidth(),
                            label =
                                if (isSingleSelectWithConfirm) {
                                    "${text(SharedRes.strings.add)} ${currentScreen.data.singleSelectConfirmButtonLabel
                                        .orEmpty()}"
                                } else {
                                    "${text(SharedRes.strings.add)} ${currentScreen.data.displayName.orEmpty()}"
                                },
                            rightIcon = null,
                            buttonStyle = ButtonStyle.PRIMARY,
                            enabled =
                                if (isSingleSelectWithConfirm) {
                                    // In confirm mode the button is enabled as soon as
                                    // selectedOption holds a row, including one seeded from a row
                                    // that was checked when the sheet opened.
                                    selectedOption != null
                                } else {
                                    // In multi-select the button stays disabled until at least one
                                    // row has been counted as checked.
                                    checkedCount.value > 0
                                } ,
                            onClick = {
                                if (isSingleSelectWithConfirm) {
                                    // The first checked row in the full list is preferred, with
                                    // selectedOption as a fallback. If both are null, nothing is
                                    // sent, but the sheet still closes.
                                    val selected = originalDisplayItems.value.filter { it.isChecked }
                                    (selected.firstOrNull() ?: selectedOption)?.let { onValueSelected(it) }
                                } else {
                                    // Multi-select returns every checked row in the full list,
                                    // including rows currently hidden by the search.
                                    val selected = originalDisplayItems.value.filter { it.isChecked }
                                    onValueSelected(selected)
                                }
                                closeSheet()
                            },
                        )
                    }
                }
            }
        }
}
