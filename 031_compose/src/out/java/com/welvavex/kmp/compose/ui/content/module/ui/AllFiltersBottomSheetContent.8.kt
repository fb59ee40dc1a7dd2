/*
 * Private helpers for an all-filters bottom sheet: two small composables, sort keys for category
 * groups, and handlers that hold no state of their own but read and write it through the getter
 * and setter lambdas passed in. Filter edits rebuild the editable filter list and hand the new
 * list to its setter, matching entries by column name and usually group key. Applying raises an
 * event with that list. Opening a secondary sheet sets its content kind before the visibility
 * flag, and hiding it resets both along with the selected column and group.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.data.repository.domainitem.SortOptionsListState
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun Divider() {
    HorizontalDivider(
        Modifier
            .fillMaxWidth()
            .height(1.dp),
        color = ModusTheme.colors.outlineVariant
    )
}

/**
 * The test tag lets UI tests find this button; it fills the width with 16dp side insets.
 */
@Composable
private fun ApplyButton(onClick: () -> Unit) {
    ModusButton(
        text = text(SharedRes.strings.apply),
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 6.dp)
            .kmpTestTag("AllFiltersApplyButtonTag"),
        buttonStyle = ButtonStyle.PRIMARY,
        onClick = onClick,
    )
}

// Sort key that puts the known category groups first, in a fixed order
private val categoryOrder: (FilterCategoryGroup) -> Comparable<*>? = { cat: FilterCategoryGroup ->
    when (cat.groupAttribute) {
        "status" -> 1
        "priority" -> 2
        "template" -> 3
        "relevanceDate" -> 4
        else -> 5
    }
}

/**
 * Returns the display name as a sort key, so groups that share a rank in categoryOrder can be
 * ordered by name.
 */
private val categoryDisplayName: (FilterCategoryGroup) -> Comparable<*>? = { cat: FilterCategoryGroup ->
    cat.displayName
}

/**
 * A null list raises nothing, while a non-null list raises OnFilterAppliedEvent, even when it is
 * empty.
 */
private fun onFilterApplied(raiseEvent: (ModuleViewEvents) -> Unit, it: List<FilterOption>?) {
    it?.let {
        raiseEvent(ModuleViewEvents.OnFilterAppliedEvent(it))
    }
}

/**
 * The Throwable is ignored. Reset happens only once the secondary sheet reports it is no longer
 * visible, clearing the content to NONE, the column name to "" and the group to null.
 */
@OptIn(ExperimentalMaterial3Api::class)
private fun onSecondarySheetHidden(
    secondarySheetState: SheetState,
    setShowBottomSheet: (Boolean) -> Unit,
    setSecondaryBottomSheetContent: (AllFiltersSecondaryBottomSheetContent) -> Unit,
    setSelectedFilterOptionColumnName: (String) -> Unit,
    setSelectedCategoryGroup: (FilterCategoryGroup?) -> Unit,
    it: Throwable?
) {
    if (!secondarySheetState.isVisible) {
        setShowBottomSheet(false)
        setSecondaryBottomSheetContent(AllFiltersSecondaryBottomSheetContent.NONE)
        setSelectedFilterOptionColumnName("")
        setSelectedCategoryGroup(null)
    }
}

/**
 * With a group selected, the date fields are copied onto every filter whose column name and group
 * key pair matches any option in that group, and all other fields are kept. Two options in one
 * date group would both take the new fromDate and toDate.
 */
private fun onDateFilterUpdatedWithCategory(
    selectedCategoryGroup: FilterCategoryGroup?,
    getEditableAllFiltersList: () -> List<FilterOption>?,
    setEditableAllFiltersList: (List<FilterOption>?) -> Unit,
    updatedDateFilterOption: FilterOption
) {
    if (selectedCategoryGroup != null) {
        // Update all filters in this date category group
        setEditableAllFiltersList(
            getEditableAllFiltersList()?.map { filter ->
                val isInDateGroup = selectedCategoryGroup.options.any { option ->
                    option.columnName == filter.columnName && option.groupKey == filter.groupKey
                }
                if (isInDateGroup) {
                    // Apply the date quick filter update to all filters in this group
                    filter.copy(
                        description = updatedDateFilterOption.description,
                        fromDate = updatedDateFilterOption.fromDate,
                        toDate = updatedDateFilterOption.toDate,
                        dateQuickFilter = updatedDateFilterOption.dateQuickFilter
                    )
                } else {
                    filter
                }
            }
        )
    } else {
        // Fallback to single filter update
        setEditableAllFiltersList(
            getEditableAllFiltersList()?.map { filter ->
                if (filter.columnName == updatedDateFilterOption.columnName) updatedDateFilterOption else filter
            }
        )
    }
}

/**
 * Only a filter matching both column name and group key is replaced, as a whole object. A null
 * list stays null.
 */
private fun onDateFilterUpdated(
    getEditableAllFiltersList: () -> List<FilterOption>?,
    setEditableAllFiltersList: (List<FilterOption>?) -> Unit,
    updatedDateFilterOption: FilterOption
) {
    // Update the single filter matching column name and group key
    val updatedFiltersList = getEditableAllFiltersList()?.map { filter ->
        if (filter.columnName == updatedDateFilterOption.columnName &&
            filter.groupKey == updatedDateFilterOption.groupKey) updatedDateFilterOption else filter
    }
    setEditableAllFiltersList(updatedFiltersList)
}

private fun onSortOptionsSelected(setEditableSortOptionsList: (List<SortOptionsListState>) -> Unit, it: List<SortOptionsListState>) {
    setEditableSortOptionsList(it)
}

private fun onSavedQuerySelected(setSavedQueryState: (QueryState) -> Unit, it: QueryState) {
    setSavedQueryState(it)
}

private fun onSavedGroupedQueriesSelected(
    setSavedGroupedQueryStates: (Map<String, QueryState>) -> Unit,
    selectedQueries: Map<String, QueryState>
) {
    setSavedGroupedQueryStates(selectedQueries)
}

/**
 * Each existing filter is swapped for the first updated option with the same column name and group
 * key. The list keeps its size and order, and updated options with no match are dropped.
 */
private fun onFilterOptionsUpdated(
    getEditableAllFiltersList: () -> List<FilterOption>?,
    setEditableAllFiltersList: (List<FilterOption>?) -> Unit,
    updatedOptions: List<FilterOption>
) {
    val currentList = getEditableAllFiltersList()
    val updatedList = currentList?.map { existingFilter ->
        updatedOptions.find {
            it.columnName == existingFilter.columnName && it.groupKey == existingFilter.groupKey
        } ?: existingFilter
    }
    setEditableAllFiltersList(updatedList)
}

/**
 * Grouped queries pick the grouped saved-filters sheet, otherwise the plain one.
 */
private fun onSavedFiltersClicked(
    hasGroupedQueries: Boolean,
    coroutineScope: CoroutineScope,
    setSecondaryBottomSheetContent: (AllFiltersSecondaryBottomSheetContent) -> Unit,
    setShowBottomSheet: (Boolean) -> Unit
) {
    if (hasGroupedQueries) {
        setSecondaryBottomSheetContent(
            AllFiltersSecondaryBottomSheetContent.GROUPED_SAVED_FILTERS_SHEET
        )
    } else {
        setSecondaryBottomSheetContent(
            AllFiltersSecondaryBottomSheetContent.SAVED_FILTERS_SHEET
        )
    }
    // The content kind is set before this launch, so it is already in place when the show flag
    // turns true.
    coroutineScope.launch {
        setShowBottomSheet(true)
    }
}

private fun onSortByClicked(
    coroutineScope: CoroutineScope,
    setSecondaryBottomSheetContent: (AllFiltersSecondaryBottomSheetContent) -> Unit,
    setShowBottomSheet: (Boolean) -> Unit
) {
    // The sort sheet opens the same way: content first, then the flag inside the coroutine.
    setSecondaryBottomSheetContent(AllFiltersSecondaryBottomSheetContent.SORT_BY_SHEET)
    coroutineScope.launch {
        setShowBottomSheet(true)
    }
}
