/*
 * Adds rows to a lazy list: one row per category group when any groups exist, otherwise one row
 * per editable filter option, and clicks go back through the given callbacks.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import com.welvavex.data.repository.domainitem.FilterOption

// Shows the grouped category rows, or the editable filter rows when there are no groups.
internal fun LazyListScope.allFiltersListContent(
    groupedFilters: List<FilterCategoryGroup>,
    editableAllFiltersList: List<FilterOption>?,
    categoryClick: (FilterCategoryGroup) -> Unit,
    filterClick: (FilterOption) -> Unit,
) {
    // Groups take priority, so the editable list is ignored whenever at least one group is
    // present.
    if (groupedFilters.isNotEmpty()) {
        items(groupedFilters) { categoryGroup ->
            FilterCategoryItem(
                categoryGroup,
                onClick = { categoryClick(categoryGroup) })
        }
    } else if (editableAllFiltersList != null) {
        // A null list adds no rows, just as an empty one does.
        items(editableAllFiltersList) { filterOption ->
            FilterListItem(filterOption, filterClick)
        }
    }
}
