package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusTriStateCheckbox
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.LocalizedString
import com.welvavex.kmp.compose.ui.common.SearchField
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/*
 * CodedValueChoiceListView builds the search field, the select-all checkbox,
 * the scrollable choice list and the save button of the coded value bottom sheet.
 *
 * Members used here and declared elsewhere:
 * fun updateTriState(originalDisplayItems: List<BottomSheetChoiceListItemData>): ToggleableState
 * fun triStateValue(triState: MutableState<ToggleableState>): ToggleableState
 * fun searchTextValue(searchText: MutableState<String>): String
 * fun onSearchTextChanged(filteredDropdownItems: SnapshotStateList<BottomSheetChoiceListItemData>, originalDisplayItems: List<BottomSheetChoiceListItemData>, searchText: MutableState<String>, newTextFieldValue: String)
 * fun onSelectAllToggled(originalDisplayItems: List<BottomSheetChoiceListItemData>, filteredDropdownItems: SnapshotStateList<BottomSheetChoiceListItemData>, triState: MutableState<ToggleableState>)
 * fun buildItemList(filteredDropdownItems: SnapshotStateList<BottomSheetChoiceListItemData>, isMultiSelect: Boolean, originalDisplayItems: List<BottomSheetChoiceListItemData>, isStructuredData: Boolean, selectedOption: BottomSheetChoiceListItemData?, onOptionSelected: (BottomSheetChoiceListItemData?) -> Unit, onValueSelected: (Any) -> Unit, closeSheet: () -> Unit, triState: MutableState<ToggleableState>, scope: LazyListScope)
 */
@Composable
fun CodedValueChoiceListView(
    currentScreen: BottomSheetContent.CodedValueChoiceListContent,
    closeSheet: () -> Unit,
    onValueSelected: (Any) -> Unit
) {
    // Column fills the sheet height, so the weighted list row below takes whatever space the
    // search field, select-all row and save bar leave.
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .background(color = ModusTheme.colors.surface)
            .kmpTestTag("codedValueBottomSheet"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val isMultiSelect: Boolean = currentScreen.data.isMultiSelect
        val isStructuredData: Boolean = currentScreen.data.isStructuredData
        val originalDisplayItems: List<BottomSheetChoiceListItemData> =
            currentScreen.data.displayItem
        // remember has no keys, so this list and the states below are seeded from currentScreen
        // only on first composition and keep their values while this composable stays in
        // composition.
        val filteredDropdownItems =
            remember { originalDisplayItems.toMutableStateList() }
        // Seeded from the unfiltered list, because no search text exists yet and the two lists
        // hold the same items at this point.
        val triState =
            remember { mutableStateOf(updateTriState(filteredDropdownItems)) }
        // Recomputed on every recomposition, but only its first result reaches the remembered
        // selection below; it is null when no item starts checked.
        val choiceListItemData = filteredDropdownItems.firstOrNull {
            it.isChecked
        }
        // Holds the single-select choice; the setter is passed to buildItemList as
        // onOptionSelected.
        val (selectedOption, onOptionSelected) = remember {
            mutableStateOf(choiceListItemData)
        }
        val searchText = remember { mutableStateOf("") }
        SearchField(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .kmpTestTag("CodedValueSearchField"),
            hasFocus = true,
            hint = LocalizedString.search,
            updateSearchText = { newTextFieldValue: String ->
                onSearchTextChanged(
                    filteredDropdownItems = filteredDropdownItems,
                    originalDisplayItems = originalDisplayItems,
                    searchText = searchText,
                    newTextFieldValue = newTextFieldValue
                )
            },
            searchTextState = searchTextValue(searchText)
        )
        // The select-all checkbox appears only in multi-select mode; its handler gets both lists
        // and the tri-state to update.
        if (isMultiSelect) {
            ModusTriStateCheckbox(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .background(color = ModusTheme.colors.background),
                label = text(SharedRes.strings.filter_option_status_select_all),
                triState = triStateValue(triState),
                onClick = {
                    onSelectAllToggled(
                        originalDisplayItems = originalDisplayItems,
                        filteredDropdownItems = filteredDropdownItems,
                        triState = triState
                    )
                }
            )
        }
        // weight(1f) lets the list scroll inside the space left over, which keeps the save bar
        // pinned at the bottom.
        Row(
            modifier = Modifier
                .weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Multi-select already has the select-all row above the list and the save bar below
            // it, so the list gets no vertical padding; single-select gets 16 dp.
            val paddingValue = if (isMultiSelect) {
                0.dp
            } else {
                16.dp
            }
            LazyListScrollable(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = paddingValue),
                state = rememberLazyListState(),
                lazyListColumnBuilder = {
                    buildItemList(
                        filteredDropdownItems = filteredDropdownItems,
                        isMultiSelect = isMultiSelect,
                        originalDisplayItems = originalDisplayItems,
                        isStructuredData = isStructuredData,
                        selectedOption = selectedOption,
                        onOptionSelected = onOptionSelected,
                        onValueSelected = onValueSelected,
                        closeSheet = closeSheet,
                        triState = triState,
                        scope = this
                    )
                }
            )
        }
        // Same condition as isMultiSelect; the save bar exists only in multi-select mode.
        if (currentScreen.data.isMultiSelect) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.Start
            ) {
                HorizontalDivider(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(color = ModusTheme.colors.outline)
                )
                Row(
                    modifier = Modifier
                        .padding(16.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Bottom
                ) {
                    // Reads originalDisplayItems rather than the filtered list, so checked items
                    // hidden by the current search are still saved. If nothing is checked, an
                    // empty list is still passed on. onValueSelected gets the whole list of
                    // values, and runs before the sheet closes.
                    ModusButton(
                        text(SharedRes.strings.add),
                        modifier = Modifier
                            .kmpTestTag(
                                "codedValueChoiceListSaveButton"
                            )
                            .fillMaxWidth(),
                        style = ButtonStyle.PRIMARY,
                        onClick = {
                            val selectedValues = originalDisplayItems.filter { it.isChecked }.map { it.value }
                            onValueSelected(selectedValues)
                            closeSheet()
                        }
                    )
                }
            }
        }
    }
}
