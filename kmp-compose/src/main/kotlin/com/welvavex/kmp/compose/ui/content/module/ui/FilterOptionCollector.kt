/*
 * Resets the filter editing state to a default each time the collected flow emits. The emitted
 * value itself is ignored.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.MutableState
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.domainitem.SubFilterItem
import kotlinx.coroutines.flow.FlowCollector

internal class FilterOptionCollector(
    private val defaultFilterOption: FilterOption,
    private val subFilterItemsState: MutableState<List<SubFilterItem>>,
    private val editableFilterOptionState: MutableState<FilterOption>,
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        // Copies the default's sub-filter items, or uses an empty list when they are null, before
        // restoring the editable option.
        subFilterItemsState.value =
            defaultFilterOption.subFilterItems?.toList() ?: listOf()
        editableFilterOptionState.value = defaultFilterOption
    }
}
