/*
 * Keeps the chosen record-list filters per classification in one StateFlow map. setFilterOptions
 * replaces a classification's whole list, and the read helpers check the current map value to tell
 * whether any filter is active. Collectors of classificationFilterOptionsStateMap see each
 * replacement.
 */
package com.welvavex.data.repository.domainitem

import com.welvavex.data.GlobalState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** The record-list filters chosen per classification. */
interface FilterConfigHelperInterface {
    /** Classification id to its filters, as they change. */
    val classificationFilterOptionsStateMap: StateFlow<Map<String, List<FilterOption>>>

    fun getClassificationFilterOptionsStateMap(): Map<String, List<FilterOption>> = classificationFilterOptionsStateMap.value

    /** Replaces the filters of [classificationId]. */
    fun setFilterOptions(classificationId: String, filterOptions: List<FilterOption>)

    /** True when a filter of [classificationId] restricts its records. */
    fun isFilterApplied(classificationId: String? = GlobalState.currentClassificationId): Boolean =
        getClassificationFilterOptionsStateMap()[classificationId ?: ""].orEmpty().any { it.isActive }

    /**
     * A classification whose filters are all inactive, such as one with every value unchecked and
     * no dates or text, does not count.
     */
    fun isFilterAppliedForAnyClassification(): Boolean =
        getClassificationFilterOptionsStateMap().values.any { options -> options.any { it.isActive } }
}

class FilterConfigHelper : FilterConfigHelperInterface {
    private val state = MutableStateFlow<Map<String, List<FilterOption>>>(emptyMap())

    override val classificationFilterOptionsStateMap: StateFlow<Map<String, List<FilterOption>>> = state.asStateFlow()

    override fun setFilterOptions(classificationId: String, filterOptions: List<FilterOption>) {
        // update swaps in a new map with this classification's entry replaced, so the StateFlow
        // emits. An empty list keeps the key but leaves no filter active.
        state.update { it + (classificationId to filterOptions) }
    }
}
