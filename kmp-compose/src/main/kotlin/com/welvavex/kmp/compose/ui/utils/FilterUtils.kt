/*
 * Narrows a list of domain items in three stages: the classification's filter config, then a text
 * search, then a sort by one selected sort option. filterByConfig passes its result to updateCount
 * before the search runs, so the reported count reflects config filtering only and ignores the
 * query. filter looks up the config under GlobalState.currentClassificationId on every call, so
 * that value must be set before filtering.
 */
package com.welvavex.kmp.compose.ui.utils

import com.welvavex.data.GlobalState
import com.welvavex.data.repository.domainitem.DomainItemListEntity
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.FilterConfigHelperInterface
import com.welvavex.data.repository.domainitem.SortOptionsListState
import com.welvavex.kmp.compose.ui.content.domainitem.createComparator

suspend fun<T : DomainItemListEntity> applyFilters(
    items: List<T>,
    filterConfigHelper: FilterConfigHelperInterface,
    domainItemRepository: DomainItemRepositoryInterface,
    updateCount: (List<T>) -> Unit,
    sortOptions: List<SortOptionsListState>?,
    searchQuery: String?,
    idSelector: (T) -> Long,
    searchMatcher: (T, String) -> Boolean,
): List<T> = filterByConfig(
    items = items,
    filterConfigHelper = filterConfigHelper,
    domainItemRepository = domainItemRepository,
    updateCount = updateCount,
    idSelector = idSelector,
).search(
    searchQuery = searchQuery,
    matcher = searchMatcher,
).sort(
    sortOptions = sortOptions,
    domainItemRepository = domainItemRepository,
)

suspend fun<T : DomainItemListEntity> filterByConfig(
    items: List<T>,
    filterConfigHelper: FilterConfigHelperInterface,
    domainItemRepository: DomainItemRepositoryInterface,
    updateCount: (List<T>) -> Unit,
    idSelector: (T) -> Long
): List<T>{
    val filteredDomainItems = filter(
        filterConfigHelper = filterConfigHelper,
        domainItemRepository = domainItemRepository,
        domainItemList = items,
        idSelector = idSelector
    )
    updateCount(filteredDomainItems)
    return filteredDomainItems
}

suspend fun <T> filter(
    filterConfigHelper: FilterConfigHelperInterface,
    domainItemRepository: DomainItemRepositoryInterface,
    domainItemList: List<T>,
    idSelector: (T) -> Long
): List<T> {
    val filterOptionsStateMap = filterConfigHelper.getClassificationFilterOptionsStateMap()
    // Get filter config for current classification
    val currentFilterConfigForClassification = filterOptionsStateMap[GlobalState.currentClassificationId ?: ""]
    if(currentFilterConfigForClassification.isNullOrEmpty()) {
        // A null or empty config means no filtering, and a fresh copy of the input list is
        // returned.
        return domainItemList.toList()
    } else {
        // Each item is matched by the id that idSelector gives, together with the fixed false
        // argument and the whole config.
        return domainItemList.filter { domainItem ->
            domainItemRepository.doesDomainItemMatchFilterConfig(
                idSelector(domainItem),
                false,
                currentFilterConfigForClassification
            )
        }
    }
}

private fun <T : DomainItemListEntity> List<T>.sort(
    sortOptions: List<SortOptionsListState>?,
    domainItemRepository: DomainItemRepositoryInterface
): List<T> {
    val selectedSortOptions = sortOptions?.filter {
        it.isSelected
    }
    // Only the first selected option builds the comparator: if options A and B are both selected,
    // the list is sorted by A alone. A null list or no selection returns the receiver unsorted.
    return if(!selectedSortOptions.isNullOrEmpty()) {
        this.sortedWith(createComparator(selectedSortOptions.first(),domainItemRepository))
    } else {
        this
    }
}

private fun <T : DomainItemListEntity> List<T>.search(
    searchQuery: String?,
    matcher : (T, String) -> Boolean
): List<T> {
    // Only a null or empty query skips the search; a query of spaces still goes through the
    // matcher.
    if (searchQuery.isNullOrEmpty()) {
        return this
    }
    return this.filter {
        matcher(it, searchQuery)
    }
}
