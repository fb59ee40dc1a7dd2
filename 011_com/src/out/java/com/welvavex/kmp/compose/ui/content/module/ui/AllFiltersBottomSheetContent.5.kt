/*
 * Holds the editing state for an all-filters bottom sheet. It keeps local copies of the config's
 * filter options, sort options and query state, plus flags for a secondary sheet and an input
 * dialog. Each copy is remembered with its source as the key, so a new config value throws away
 * local edits and starts again from the config. Update lambdas write into these copies, and a
 * dismiss helper clears the secondary-sheet state once the hide animation has finished. A separate
 * private composable draws the full-width apply button.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.data.repository.domainitem.SortOptionsListState
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
@OptIn(ExperimentalMaterial3Api::class)
@Suppress("FunctionNaming", "LongParameterList", "LongMethod", "CouldBeSequence")
internal fun AllFiltersBottomSheetContent(
    config: ModuleAllFiltersConfig,
    raiseEvent: (ModuleViewEvents) -> Unit,
    oemStrings: ModuleViewStrings,
) {
    val allFilterOptions = config.allFilterOptions
    val sortOptions = config.sortOptions

    // Manage local state
    val editableAllFiltersListDelegate = remember(allFilterOptions) { mutableStateOf(allFilterOptions) }
    var editableAllFiltersList by editableAllFiltersListDelegate

    // create a deep copy editable sort options list
    val editableSortOptionsListDelegate = remember(sortOptions, config.selectedSortOption) {
        // Each option is rebuilt with copy, and only the one at the selected index is marked. For
        // example, with three options and selectedSortOption 1, only the second is selected; an
        // index outside 0..2 leaves none selected.
        mutableStateOf(sortOptions.mapIndexed { index, option ->
            option.copy(isSelected = index == config.selectedSortOption)
        })
    }
    var editableSortOptionsList by editableSortOptionsListDelegate

    // keep an editable copy of the query state
    val savedQueryStateDelegate = remember(config.queryState) { mutableStateOf(config.queryState) }
    var savedQueryState by savedQueryStateDelegate

    // raises the filter applied event only when a filter list is present
    val onFilterApplied = remember(raiseEvent) {
        { filters: List<FilterOption>? ->
            if (filters != null) {
                raiseEvent(ModuleViewEvents.OnFilterAppliedEvent(filters))
            }
        }
    }

    // Secondary bottom sheet management - track which option is being edited
    var selectedFilterOptionColumnNameDelegate = remember { mutableStateOf("") }
    // An empty name means no option is being edited. The dismiss helper sets it back to this
    // value.
    var selectedFilterOptionColumnName by selectedFilterOptionColumnNameDelegate

    // Secondary bottom sheet management
    var secondaryBottomSheetContentDelegate = remember {
        mutableStateOf(AllFiltersSecondaryBottomSheetContent.NONE)
    }
    var secondaryBottomSheetContent by secondaryBottomSheetContentDelegate

    // The secondary sheet and the input dialog both start hidden.
    var showBottomSheetDelegate = remember { mutableStateOf(false) }
    var showBottomSheet by showBottomSheetDelegate

    var showInputAlertDialogDelegate = remember { mutableStateOf(false) }
    var showInputAlertDialog by showInputAlertDialogDelegate

    // This helper writes through the MutableState objects passed to it rather than the delegated
    // locals, so callers must pass the delegates themselves.
    fun dismissSecondaryBottomSheet(
        coroutineScope: CoroutineScope,
        sheetState: SheetState,
        showBottomSheetDelegate: MutableState<Boolean>,
        secondaryBottomSheetContentDelegate: MutableState<AllFiltersSecondaryBottomSheetContent>,
        selectedFilterOptionColumnNameDelegate: MutableState<String>,
    ) {
        // The reset runs only after the hide coroutine has completed. invokeOnCompletion also
        // fires on cancellation, so the isVisible check stops state from being cleared while the
        // sheet is still showing.
        coroutineScope.launch { sheetState.hide() }.invokeOnCompletion {
            if (!sheetState.isVisible) {
                showBottomSheetDelegate.value = false
                secondaryBottomSheetContentDelegate.value = AllFiltersSecondaryBottomSheetContent.NONE
                selectedFilterOptionColumnNameDelegate.value = ""
            }
        }
    }

    @Composable
    fun SheetContent() {
        // replace the edited date filter, matched by column name
        val onDateFilterUpdated = remember {
            { updatedDateFilterOption: FilterOption ->
                editableAllFiltersList = editableAllFiltersList?.map { filter ->
                    if (filter.columnName == updatedDateFilterOption.columnName) updatedDateFilterOption else filter
                }
            }
        }
        // This replaces every filter whose columnName matches the update. An update with no match
        // changes nothing, and a null list stays null. The remembered lambda reads the state at
        // call time, so it sees the latest list.
        val onDateRangeFilterUpdated = remember {
            { updatedDateFilterOption: FilterOption ->
                editableAllFiltersList = editableAllFiltersList?.map { filter ->
                    if (filter.columnName == updatedDateFilterOption.columnName) updatedDateFilterOption else filter
                }
            }
        }
        // This replaces the whole sort list instead of merging into it, so the caller must pass
        // every option with its selection already set.
        val onSortOptionsUpdated = remember {
            { updatedSortOptions: List<SortOptionsListState> ->
                editableSortOptionsList = updatedSortOptions
            }
        }
        // The new query state wholly replaces the saved one.
        val onQueryStateUpdated = remember {
            { updatedQueryState: QueryState ->
                savedQueryState = updatedQueryState
            }
        }
    }
}

@Composable
private fun ApplyButton(onClick: () -> Unit) {
    // The button has 16dp of padding on each side, 12dp above and 6dp below. The test tag lets UI
    // tests find it.
    ModusButton(
        text = text(SharedRes.strings.apply),
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 6.dp)
            .kmpTestTag("AllFiltersApplyButtonTag"),
        style = ButtonStyle.PRIMARY,
        onClick = onClick
    )
}
