/*
 * Builds the label for the sort control and lays out the scrollable list of grouped filters.
 * getSortOptionText looks only at the selected sort entries, while AllFiltersList places a lazy
 * list in a weighted column and passes the groups, the flat filter list and both click callbacks
 * to allFiltersListLambda000, which fills that list.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.domainitem.SortOptionsListState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

// Builds the sort label: the option name with its direction for a single selection, a count for several,
// otherwise the plain sort_by text.
private fun getSortOptionText(sortOptions: List<SortOptionsListState>): String {
    val selectedSortOptions = sortOptions.filter { it.isSelected }
    val sortOptionCount = selectedSortOptions.count()

    // isAscending stays null unless exactly one option is selected, so a direction suffix is added
    // only in that case. For example, two selected options give the sort_by text followed by "
    // (2)".
    val (sortOption, isAscending) = when {
        sortOptionCount > 1 -> Pair("${text(SharedRes.strings.sort_by)} ($sortOptionCount)", null)
        sortOptionCount == 1 -> Pair(selectedSortOptions.first().displayName, selectedSortOptions.first().isAscending)
        else -> Pair(text(SharedRes.strings.sort_by), null)
    }

    val sortOptionText = when {
        // Calling first() here cannot fail, because isAscending is non-null only when exactly one
        // option was selected.
        isAscending != null && isAscending -> "$sortOption (${selectedSortOptions.first().ascendingDescription})"
        isAscending != null && isAscending == false -> "$sortOption (${selectedSortOptions.first().descendingDescription})"
        else -> sortOption
    }
    return sortOptionText
}

@Composable
private fun ColumnScope.AllFiltersList(editableAllFiltersList: List<FilterOption>, groupedFilters: List<FilterCategoryGroup>, filterClick: (FilterOption) -> Unit, categoryClick: (FilterCategoryGroup) -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .weight(weight = 1f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The state is remembered, so the scroll position survives recomposition.
        val allFiltersListState = rememberLazyListState()
        LazyListScrollable(
            modifier = Modifier
                .fillMaxSize()
                .weight(weight = 1f),
            state = allFiltersListState,
            contentPadding = PaddingValues(top = 8.dp, bottom = 25.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // The list scope is passed positionally as the last argument, after the named ones.
            allFiltersListLambda000(
                groupedFilters = groupedFilters, editableAllFiltersList = editableAllFiltersList, categoryClick = categoryClick,
                filterClick = filterClick, this
            )
        }
    }
}
