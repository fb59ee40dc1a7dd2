package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.GlobalState
import com.welvavex.data.repository.domainitem.DomainItemListItem
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.kmp.compose.ui.content.module.TopAppBarState
import com.welvavex.kmp.compose.ui.utils.applyFilters
import com.welvavex.presenter.map.MapLayerSelectionModel

import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList

/**
 * Filters a classification-keyed list of domain items to only include items belonging to visible
 * map layers and optional text search queries.
 * The original map is created, updated  per classification Id and then finally a flattened list is returned to the call sites.
 */
internal suspend fun MapViewModel.filterDomainItemsListResult(
    originalList: List<DomainItemListItem>?,
    classificationFilterOptionsStateMap: Map<String, List<FilterOption>>
): PersistentList<DomainItemListItem>? {
    // Groups all items by classificationId and converts to persistent lists
    val activityTypeDomainItemsMap =
        originalList
            ?.groupBy { it.classificationId }
            ?.mapValues { (_, listOfItems) ->
                listOfItems.toPersistentList()
            }?.toMutableMap()

    // Only graphic layers are considered selectable
    val mapLayers: List<MapLayerSelectionModel> =
        uiState.value.mapLayers.value?.values?.filter {
            it.isGraphicLayer
        }?: persistentListOf()

    // Extract search query and determine if it differs from previous search
    val searchQuery = topAppBarUiState.value.searchQuery
    // A changed query forces the filter pass even when no classification has a filter set.
    val searchChanged = searchQuery != topAppBarStateHolder.previousSearchQuery

    // This early return still applies the map-layer visibility check. Items come back grouped by
    // classificationId in first-seen order, not in their original order.
    if (!filterConfigHelper.isFilterAppliedForAnyClassification() && !searchChanged) {
        // No filters or search changes, return all items on visible map layers flattened
        return activityTypeDomainItemsMap?.values?.flatten()?.filter {
            it.classificationId !in classificationFilterOptionsStateMap ||
                it.belongsToVisibleMapLayer(mapLayerSelectionModels = mapLayers)
        }?.toPersistentList()
    }

    // Iterate through each classification to apply map layer and filter logic
    for ((classificationId, filtersForCurrentType) in classificationFilterOptionsStateMap) {
        // Only classifications listed in the filter options map are processed. Items of any other
        // classificationId pass through untouched, including by visibility.
        val originalFilteredItems = activityTypeDomainItemsMap?.get(classificationId)?.let { filteredDomainItems ->
            // Keep only items on visible map layers
            var currentMapFilterResults = filteredDomainItems.filter {
                // Visibility is checked for every listed classification, not only the current one.
                it.belongsToVisibleMapLayer(mapLayerSelectionModels = mapLayers)
            }

            // For the current classification, if a filter is applied or the search changed and filters exist, apply them
            if ((classificationId == GlobalState.currentClassificationId)
                && (filterConfigHelper.isFilterApplied(classificationId) || searchChanged)
                && filtersForCurrentType.isNotEmpty()
            ) {
                // Build filter-aware DomainItem list for applying filters
                currentMapFilterResults = applyFilters(
                    items = currentMapFilterResults,
                    filterConfigHelper = filterConfigHelper,
                    domainItemRepository = domainItemRepository,
                    updateCount = {},
                    sortOptions = null,
                    searchQuery = topAppBarUiState.value.searchQuery,
                    idSelector = { it.id },
                    searchMatcher = { domainItem, query ->
                        val domainItemDisplayItem = uiState.value.originalDomainItemDisplayList.value?.firstOrNull {
                            // If an item has no display entry, it is matched with empty badges and
                            // empty details.
                            it.id == domainItem.id
                        }
                        val domainItemBadgeText = domainItemDisplayItem?.badges?.map {
                            it.text
                        } ?: emptyList<String>()
                        val details = domainItemDisplayItem?.cardRow?.mapNotNull {
                            // Rows with null names are dropped. Each row's names are joined, for
                            // example ["A", "B"] becomes "A • B".
                            it.notEmptyDisplayNames?.joinToString(" • ")
                        }.orEmpty()
                        (listOf(domainItem.id.toString(), domainItem.title) + domainItemBadgeText + details)
                            .any { it.contains(query, true) || query.isEmpty() }
                    },
                )
            }
            // Only the current classification gets filters and search. Other classifications keep
            // just the visibility result.
            currentMapFilterResults
        }

        // The entry is replaced under its existing key, so the flattened output keeps the original
        // classification order.
        originalFilteredItems?.let {
            // Update filtered list for this classification key
            activityTypeDomainItemsMap?.put(classificationId, it.toPersistentList())
        }
    }
    // Return flattened list of all filtered domain items across classifications
    return activityTypeDomainItemsMap?.values?.flatten()?.toPersistentList()
}
