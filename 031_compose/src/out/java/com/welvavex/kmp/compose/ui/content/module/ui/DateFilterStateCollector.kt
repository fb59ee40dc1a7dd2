/*
 * Resets the date filter to its default whenever a Unit signal is collected, then updates the date
 * bounds and quick-filter selection from it.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.MutableState
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlin.time.Instant
import kotlinx.coroutines.flow.FlowCollector

internal class DateFilterStateCollector(
    private val defaultFilterOption: FilterOption,
    private val editableFilterOptionState: MutableState<FilterOption>,
    private val fromDateTimeState: MutableState<Instant?>,
    private val toDateTimeState: MutableState<Instant?>,
    private val quickFiltersState: MutableState<List<DateQuickFilters>>,
) : FlowCollector<Unit> {
    /**
     * Each emission repeats the same reset, so repeated signals leave the same state.
     */
    override suspend fun emit(value: Unit) {
        editableFilterOptionState.value = defaultFilterOption
        // Both bounds are read back from the option just assigned, so they always match the
        // default option's dates.
        fromDateTimeState.value = editableFilterOptionState.value.fromDate
        toDateTimeState.value = editableFilterOptionState.value.toDate
        // Only the "All dates" quick filter stays selected, and only when no date range is set
        quickFiltersState.value = quickFiltersState.value.map {
            // This uses the bounds set above, so it must run after them. For example, if the
            // default has no dates, "All dates" is selected; if it has a fromDate, nothing is
            // selected.
            val isSelected = fromDateTimeState.value == null &&
                toDateTimeState.value == null &&
                (it.title == text(SharedRes.strings.all_dates))
            it.copy(isSelected = isSelected)
        }
    }
}
