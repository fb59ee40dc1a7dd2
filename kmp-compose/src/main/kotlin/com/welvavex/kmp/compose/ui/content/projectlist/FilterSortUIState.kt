package com.welvavex.kmp.compose.ui.content.projectlist

import tables.forms.DomainValue

/**
 * Immutable presentation model for Filter & Sort UI.
 *
 * `FilterSortUIState` includes the current sheet screen, the user's pending edits
 * (staged), and the last‑applied values.
 */
data class FilterSortUIState(
    val screenState: ApplicationSheetState = ApplicationSheetState.Filter,

    // Applied values
    val appliedSortField: SortField = SortField.LastOpened,
    val appliedSortDirection: SortDirection = SortDirection.Descending,
    val appliedStatusFilter: Set<DomainValue> = emptySet(),

    // Staged values being edited
    val sortField: SortField = SortField.LastOpened,
    val sortDirection: SortDirection = SortDirection.Descending,
    val statusList: Map<DomainValue, Boolean> = emptyMap(),

    val hasInCourtItemsToggled: Boolean = true
) {
    // True when no status in the list is unchecked
    val isSelectAllChecked: Boolean = !statusList.values.contains(false)
}
