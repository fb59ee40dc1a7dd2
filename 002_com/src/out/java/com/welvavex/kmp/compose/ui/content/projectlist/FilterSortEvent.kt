/*
 * Sealed set of events for the filter-and-sort sheet: opening or closing it, choosing a sort field
 * or direction, ticking statuses, and applying, finishing or resetting the sort, status or whole
 * filter.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import tables.forms.DomainValue

sealed class FilterSortEvent {
    data class OpenBottomSheet(val screen: ApplicationSheetState) : FilterSortEvent()
    data object CloseModal : FilterSortEvent()
    data class SelectSort(val sortField: SortField) : FilterSortEvent()
    /**
     * The direction is a plain string, which FilterSortUIState defaults to "asc".
     */
    data class ChangeSortDirection(val direction: String) : FilterSortEvent()
    data class SelectStatus(val status: DomainValue?, val selectAll: Boolean = false) :
        FilterSortEvent()

    data object Done : FilterSortEvent()
    data object ApplyFilter : FilterSortEvent()

    data object ResetSort : FilterSortEvent()

    data object ResetStatus : FilterSortEvent()

    data object ResetFilter : FilterSortEvent()
}
