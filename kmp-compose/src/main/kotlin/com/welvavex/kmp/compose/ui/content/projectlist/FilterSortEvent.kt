package com.welvavex.kmp.compose.ui.content.projectlist

import tables.forms.DomainValue

/**
 * Represents all possible user‑initiated events for the filter/sort UI.
 *
 * - `data class` subclasses carry event parameters (with generated equals/hashCode/copy),
 *   while `object` subclasses model parameterless singleton events.
 */
sealed class FilterSortEvent {
    data class OpenBottomSheet(val screen: ApplicationSheetState) : FilterSortEvent()
    /**
     * Carries no parameters, so every CloseModal is the same equal instance and one object serves
     * all uses.
     */
    data object CloseModal : FilterSortEvent()

    data class SelectSort(val sortField: SortField) : FilterSortEvent()
    data class ChangeSortDirection(val direction: SortDirection) : FilterSortEvent()

    /**
     * status is nullable and selectAll defaults to false, so a plain status toggle needs only the
     * status argument.
     */
    data class SelectStatus(val status: DomainValue?, val selectAll: Boolean = false) : FilterSortEvent()
    data class ToggleInCourtFilter(val isChecked: Boolean) : FilterSortEvent()

    data object Done : FilterSortEvent()
    data object ApplyFilter : FilterSortEvent()
    data object ResetSort : FilterSortEvent()
    data object ResetStatus : FilterSortEvent()
    data object ResetFilter : FilterSortEvent()
}
