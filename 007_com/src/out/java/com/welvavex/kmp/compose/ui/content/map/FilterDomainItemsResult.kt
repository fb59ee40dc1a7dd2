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
 * Filters the provided [originalList] of domain items based on the provided [classificationFilterOptionsStateMap] and the state of the `uiState` and `topAppBarUiState`.
 *
 * This function applies filters based on active classifications and visible map layers, then filters by search query if applicable.
 *
 * @param originalList The initial list of [DomainItemListItem] to be filtered.
 * @param classificationFilterOptionsStateMap A map of classification-specific filter options.
 * @return A [PersistentList] of filtered [DomainItemListItem]s, or null if the input list is null.
 */
internal suspend fun MapViewModel.filterDomainItemsResult(
    originalList: List<DomainItemListItem>?,
    classificationFilterOptionsStateMap: Map<String, @JvmSuppressWildcards List<FilterOption>>
): PersistentList<DomainItemListItem>? {
    // Group the domain items by classification ID for easier access during filtering.
    val activityTypeDomainItemsMap = originalList?.groupBy { it.classificationId }
        ?.mapValues { it.value.toPersistentList() }
        ?.toMutableMap()
    // uiState must hold a CommonMapUiState, because the cast throws otherwise. With no map layers,
    // visibility is checked against an empty list.
    val mapLayers = (uiState.value as CommonMapUiState).mapLayers.value
    // Get all graphic layer selection models from the current map layers state.
    val mapLayerSelectionModels: List<MapLayerSelectionModel> = mapLayers?.values?.filter { it.isGraphicLayer() } ?: persistentListOf()
    // Check if the search query has changed since the last filtering operation.
    val searchQueryChanged = (topAppBarUiState.value as TopAppBarState).searchQuery != topAppBarStateHolder.previousSearchQuery

    // Only perform filtering if filters are applied or if the search query has changed.
    if (filterConfigHelper.isFilterAppliedForAnyClassification() || searchQueryChanged) {
        // Iterate through each classification and its filter options.
        classificationFilterOptionsStateMap.forEach { (classificationId, filters) ->
            
            // Get the initial list of domain items for the current classification.
            val domainItems = if (classificationId == "ALL_ACTIVITY_TYPES") {
                // This flattens the map as it stands now, so narrowing done by classifications
                // handled earlier in the loop carries into the "All" pass.
                activityTypeDomainItemsMap?.values?.flatten()?.toPersistentList()
            } else {
                // This is null when the classification has no items in originalList. The guard
                // further down then leaves the map without that key.
                activityTypeDomainItemsMap?.get(classificationId)
            }

            // Apply filters to the domain items.
            val filteredDomainItemsList = domainItems?.filter { item ->
                // If the current group is "All Activity Types", we don't filter out items based on map layer visibility.
                if (classificationId == "ALL_ACTIVITY_TYPES") {
                    // Visibility is not checked for the "All" group.
                    return@filter true
                }
                // For specific classifications, only keep items that belong to a visible map layer.
                belongsToVisibleMapLayer(item, mapLayerSelectionModels)
            }?.let { filteredDomainItems ->
                // If the filtered activity type is the same as the active one, apply filters again.
                if (classificationId == GlobalState.currentClassificationId &&
                    (filterConfigHelper.isFilterApplied(classificationId) || searchQueryChanged) &&
                    filters.isNotEmpty()) {
                    val searchQuery = (topAppBarUiState.value as TopAppBarState).searchQuery
                    // The search and filter options apply only to the current classification, and
                    // only when it has filter options. Other classifications keep only the
                    // visibility result.
                    filteredDomainItems.toList().applyFilters(
                        filterConfigHelper,
                        domainItemRepository,
                        {},
                        null,
                        searchQuery,
                        { item -> item.id },
                        { item, query ->
                            // Match the search query against the item's badges and card rows as well.
                            val displayItem = (uiState.value as CommonMapUiState).originalDomainItemDisplayList.value
                                ?.firstOrNull { displayItem -> displayItem.id == item.id }
                            val domainItemBadgeText = displayItem?.badges?.map { badge -> badge.text } ?: emptyList()
                            // Each card row becomes one string, so names ["A", "B"] give "A • B".
                            // Rows without display names are dropped.
                            val details = displayItem?.cardRow?.mapNotNull { cardRow -> cardRow.notEmptyDisplayNames?.joinToString(separator = " \u2022 ") } ?: persistentListOf()
                            item.doesMatchSearchQuery(query, domainItemBadgeText, details)
                        }
                    )
                } else {
                    filteredDomainItems
                }
            }

            // Update the map with the newly filtered list of items.
            if (classificationId == "ALL_ACTIVITY_TYPES") {
                // For the "All" group, we need to repopulate the entire map based on what was just filtered.
                val groupedFilteredDomainItems = filteredDomainItemsList?.groupBy { it.classificationId } ?: emptyMap()
                // Only keys already present are reassigned, so the key set never changes during
                // the loop. A classification with no surviving items becomes an empty list rather
                // than being removed.
                activityTypeDomainItemsMap?.keys?.forEach { key ->
                    activityTypeDomainItemsMap[key] = groupedFilteredDomainItems[key]?.toPersistentList() ?: persistentListOf()
                }
            } else {
                // For a specific classification, just update its entry in the map.
                if (filteredDomainItemsList != null) {
                    // Stored results are read by later iterations, so the order of entries in
                    // classificationFilterOptionsStateMap affects the final list.
                    activityTypeDomainItemsMap?.put(classificationId, filteredDomainItemsList.toPersistentList())
                }
            }
        }
    }

    // Flatten the map of filtered items back into a single list and return it.
    return activityTypeDomainItemsMap?.values?.flatten()?.toPersistentList()
}
