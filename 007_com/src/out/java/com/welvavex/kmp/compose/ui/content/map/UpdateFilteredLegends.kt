package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.welvavex.kmp.compose.ui.content.map.legend.LayerLegend

/**
 * Updates the filtered list of legends based on the provided search text.
 *
 * This function applies a hierarchical filter ([filterHierarchicalLegends]) using the current
 * [searchText], then replaces the content of the [filteredList] with the resulting subset.
 *
 * @param originalList The full list of [LayerLegend] objects to filter.
 * @param searchText The current search string used for filtering.
 * @param filteredList The [SnapshotStateList] of filtered legends, updated in place.
 */
internal fun updateFilteredLegends(
    originalList: List<LayerLegend>,
    searchText: MutableState<String>,
    filteredList: SnapshotStateList<LayerLegend>,
) {
    // The search text is read once here; later edits need another call.
    val filtered = originalList.filterHierarchicalLegends(searchText.value)
    // Clearing and refilling keeps the same list instance, so holders of this reference see the
    // new contents.
    filteredList.clear()
    filteredList.addAll(filtered)
}
