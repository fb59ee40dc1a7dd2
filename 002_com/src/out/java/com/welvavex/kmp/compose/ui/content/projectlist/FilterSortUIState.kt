/*
 * Keeps the applied sort and status filter beside a separate sort choice and a status checklist
 * mapping each value to its checked flag.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import tables.forms.DomainValue

data class FilterSortUIState(
    val screenState: ApplicationSheetState = ApplicationSheetState.Filter,
    val appliedSortField: SortField = SortField.Name,
    val appliedSortDirection: String = "asc",
    val appliedStatusFilter: Set<DomainValue> = emptySet(),
    val sortField: SortField = SortField.Name,
    val sortDirection: String = "asc",
    val statusList: Map<DomainValue, Boolean> = emptyMap(),
) {
    // Checked when no status in the list is unchecked
    val isSelectAllChecked: Boolean = !statusList.values.contains(false)
}
