/*
 * Shows a bottom-sheet picker over the coded values carried by the screen's data, and takes
 * single- or multi-select mode from that same data. The unfiltered items live in a saveable state
 * holder, while a snapshot-state copy backs what the list shows. The search field, the select-all
 * checkbox and the row builder each receive both of these and update them through helper
 * functions. The tri-state value and the single selection are held here and passed down to the row
 * builder. In multi-select mode, the add button hands the unfiltered items and both callbacks to
 * saveSelection.
 */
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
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
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

// Bottom sheet list of coded values: a search field, a select-all checkbox for multi-select,
// the scrolling list of choices and, for multi-select, an add button.
@Composable
fun CodedValueChoiceListView(
    currentScreen: BottomSheetContent.CodedValueChoiceListContent,
    closeSheet: () -> Unit,
    onValueSelected: (Any) -> Unit
) {
    // fillMaxHeight gives the weighted Row below a fixed height to share out, so the footer stays
    // pinned at the bottom of the sheet.
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .background(ModusTheme.colors.surface)
            .kmpTestTag("codedValueBottomSheet")
    ) {
        val isMultiSelect = currentScreen.data.isMultiSelect
        val isStructuredData = currentScreen.data.isStructuredData
        // Unlike the plain remember values below, this holder goes through Compose's saved-state
        // mechanism, so after recreation the displayed copy, tri-state, selection and query are
        // rebuilt from it.
        val originalDisplayItems = rememberSaveable {
            mutableStateOf(currentScreen.data.displayItem)
        }
        // We need a mutable copy to allow filtering
        val filteredDropdownItems = remember { originalDisplayItems.value.toMutableStateList() }
        // Computed from the copy only on first composition; after that it changes only through the
        // helpers that receive this holder, such as selectAll and listContent.
        val triState = remember { mutableStateOf(updateTriState(filteredDropdownItems)) }

        // Recomputed on every recomposition, but the remember below uses it only once, so the
        // first item checked at first composition seeds the selection. When no item is checked,
        // the selection starts as null.
        val initialSelection = filteredDropdownItems.find { it.isChecked }
        // Destructuring the state yields the current value and its setter, and listContent
        // receives both.
        val (selectedOption, onOptionSelected) = remember { mutableStateOf(initialSelection) }

        // The query starts empty, and this holder is passed to onSearchChanged. Reading its value
        // on the next line makes this composable recompose when it changes.
        val searchText = remember { mutableStateOf("") }
        val currentQuery = searchText.value

        SearchField(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .kmpTestTag("CodedValueSearchField"),
            shouldShowSearch = true,
            searchHint = LocalizedString.search,
            onValueChanged = { newQuery ->
                filteredDropdownItems.onSearchChanged(searchText, originalDisplayItems, newQuery)
            },
            searchQuery = currentQuery,
        )

        // The select-all row exists only in multi-select mode. Its click passes the tri-state
        // holder and the unfiltered items to selectAll, which runs on the displayed copy.
        if (isMultiSelect) {
            ModusTriStateCheckbox(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .background(ModusTheme.colors.background),
                label = text(SharedRes.strings.filter_option_status_select_all),
                state = triState.value,
                onClick = {
                    filteredDropdownItems.selectAll(triState, originalDisplayItems)
                }
            )
        }

        // weight(1f) gives this row only the height left after the search field, checkbox and
        // footer are measured, so a long list scrolls inside it instead of pushing the add button
        // off screen.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Vertical padding is 16 dp only in single-select mode; in multi-select mode the list
            // starts directly under the select-all row.
            LazyListScrollable(
                modifier = Modifier.fillMaxWidth().padding(
                    vertical = if (isMultiSelect) 0.dp else 16.dp
                ),
                listState = rememberLazyListState()
            ) {
                // Every state holder and both callbacks go to listContent, which builds the rows
                // from the displayed copy.
                listContent(
                    filteredDropdownItems = filteredDropdownItems,
                    isMultiSelect = isMultiSelect,
                    originalDisplayItems = originalDisplayItems,
                    isStructuredData = isStructuredData,
                    selectedOption = selectedOption,
                    onOptionSelected = onOptionSelected,
                    onValueSelected = onValueSelected,
                    closeSheet = closeSheet,
                    triState = triState,
                )
            }
        }

        // Reads the same flag as isMultiSelect. Single-select mode has no footer, so a choice
        // there can only be reported through the callbacks given to listContent.
        if (currentScreen.data.isMultiSelect) {
            Column(
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.Start
            ) {
                HorizontalDivider(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(ModusTheme.colors.outline)
                )
                Row(
                    modifier = Modifier
                        .padding(16.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Bottom,
                ) {
                    // saveSelection receives the unfiltered items rather than the displayed copy,
                    // so what it sees does not depend on the current search text.
                    ModusButton(
                        text = text(SharedRes.strings.add),
                        modifier = Modifier
                            .kmpTestTag("codedValueChoiceListSaveButton")
                            .fillMaxWidth(),
                        style = ButtonStyle.PRIMARY,
                        trailingIcon = null,
                        onClick = {
                            saveSelection(onValueSelected, closeSheet, originalDisplayItems)
                        }
                    )
                }
            }
        }
    }
}
