/*
 * Rebuilds the module screen's state each time a list of per-classification item counts is
 * emitted. It reads classification ids from the shared map and looks each one up in the freshly
 * cleared classification cache. It then builds default query counts and total/synced pairs and
 * passes them to the view model to get display items, which fill the activity-type and
 * manual-creation lists. Unless a GIS query is selected, it refreshes the query chip count and the
 * query lists, keeping any DOWNLOADING status they already had. Last, it updates the top app bar,
 * and all state written lives in the view model.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.GlobalState
import com.welvavex.data.repository.domainitem.DomainItemCount
import com.welvavex.data.repository.domainitem.DownloadStatus
import com.welvavex.data.repository.domainitem.QueriesRepository
import com.welvavex.data.sync.common.AssetConfigurations
import com.welvavex.kmp.compose.ui.content.module.ui.TobBarTab
import kotlin.jvm.internal.Ref
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * The map is held through a Ref, so each emit reads whatever map the owner has stored in it by
 * then rather than a copy taken at construction.
 */
internal class DomainItemCountCollector(
    private val classificationDomainItemTypeIdsMap: Ref.ObjectRef<Map<String, MutableList<String>>>,
    private val viewModel: ModuleViewModel
) : FlowCollector<List<DomainItemCount>> {
    override suspend fun emit(domainItemCountByClassification: List<DomainItemCount>) {
        // A null map leaves the ids null, so classificationMap below is null and
        // defaultQueryCounts falls back to an empty map.
        val classificationIds = classificationDomainItemTypeIdsMap.element?.keys
        // Clearing comes before the lookups below, so they cannot return entries left over from an
        // earlier emit.
        viewModel.configCacheInterface.domainItemClassificationCache.clear()
        val classificationMap = classificationIds?.map {
            viewModel.configCacheInterface.domainItemClassificationCache[it]
        }
        val shouldFilterAssetsFromTypes = viewModel.domainItemRepository.shouldAddAssetsToCreateTypesOnly()
        val isAppFilterEnabled = viewModel.domainItemRepository.supportsOnDemandLoading()

        // Create a map of classification id as key and count as value
        val defaultQueryCounts = classificationIds?.associateWith { classification ->
            viewModel.queriesRepository
                .getQueriesDisplayItem(classification)
                .find { it.queryId == -1L }
                ?.count?.toIntOrNull() ?: 0
        } ?: mapOf()


        // A null classificationId becomes the key "". Duplicate ids keep the last entry. For
        // example, total 10 and synced 4 for id "x" gives "x" to (10 to 4).
        val domainItemMap =
            domainItemCountByClassification.associate { domainItem ->
                (domainItem.classificationId ?: "") to (domainItem.totalCount.toInt() to domainItem.syncedCount.toInt())
            }

        val newList = viewModel.activityTypeDisplayItems(
            classificationMap,
            domainItemMap,
            defaultQueryCounts,
            isAppFilterEnabled
        ).toPersistentList()

        // Update the uiState with the new list
        viewModel._uiState.update { previousState ->
            previousState.copy(
                activityTypeDisplayItemsList = newList.filterNot {
                    // The asset classification is hidden here only when the repository flag is
                    // set. The manual-creation list below still uses the unfiltered newList.
                    shouldFilterAssetsFromTypes && it.classificationId == AssetConfigurations.assetClassificationId
                }.toImmutableList(),
                manualCreationDisplayItemsList = newList.filter { it.manualCreationAllowed }.map{it.copy(classificationLabel = null, domainItemCount = null, syncedItemsCount = null, queryCount = null, isSelected = false, classificationId = null, domainGroupId = null, isOfflineEnabled = false, isActivityEnabled = false, isDomainItemUpdated = false, isQueryUpdated = 0)}.toImmutableList()
            )
        }

        // When a GIS query is selected, the query counts and lists are left unchanged.
        if (!viewModel._selectedQueryUiState.value.isGisQuery) {
            val queriesDisplayItemsList = viewModel.queriesRepository.getQueriesDisplayItem()
            if (viewModel.filterConfigHelper.isFilterApplied()) {
                // Update domain items count to Queries chip
                viewModel.updateDomainItemFilteredCountToQueriesChip(viewModel.listUiState.value.domainItemList)
            } else {
                // If the selected query id is not in the list, the count shown is "0".
                val currentQueryCount = queriesDisplayItemsList.find { it.queryId == QueriesRepository.selectedQueryId }?.count ?: "0"
                viewModel.updateSelectedQueryUiStateCount(currentQueryCount)
            }
            // The DOWNLOADING entries are copied before the list is replaced on the next update,
            // because the repository items replace the current states there.
            val queryIdDownloadStatusMap = viewModel._queriesUiState.value.queryStateList.filter { it.downloadStatus == DownloadStatus.DOWNLOADING }.associate { it.queryId to it.downloadStatus }

            viewModel._queriesUiState.update { it.copy(queryStateList = queriesDisplayItemsList) }

            // A DOWNLOADED status is kept. Otherwise a saved DOWNLOADING status wins over the
            // fresh one. For example, query 5 that was DOWNLOADING and now reads as not downloaded
            // stays DOWNLOADING. The flag is true only for the selected query's id.
            val updatedQueriesList = viewModel._queriesUiState.value.queryStateList.map { queryState ->
                queryState.copy(
                    downloadStatus = if (queryState.downloadStatus == DownloadStatus.DOWNLOADED) queryState.downloadStatus else queryIdDownloadStatusMap[queryState.queryId] ?: queryState.downloadStatus,
                    hasAllDomainItemsDownloaded = queryState.queryId == viewModel._selectedQueryUiState.value.queryId
                )
            }
            viewModel._queriesUiState.update { it.copy(queryStateList = updatedQueriesList) }
            // Keep the downloading status of grouped queries: map query id to the downloading query and mark matching queries that are not yet downloaded
            if (viewModel._groupedQueriesUiState.value.isNotEmpty()) {
                val groupedQueryList = viewModel.queriesRepository.getQueriesDisplayItemForAllActivityTypes()
                // Downloading queries from all groups are flattened into one map by query id, and
                // if an id repeats, the last one wins.
                val updateMap = viewModel._groupedQueriesUiState.value.flatMap { it.value }.filter { it.downloadStatus == DownloadStatus.DOWNLOADING }.associateBy { it.queryId }
                viewModel._groupedQueriesUiState.value =
                    groupedQueryList.mapValues { classificationQueryMap ->
                        classificationQueryMap.value.map { queryDisplayItem ->
                            if (updateMap[queryDisplayItem.queryId] != null && queryDisplayItem.downloadStatus != DownloadStatus.DOWNLOADED) {
                                // A query already DOWNLOADED keeps that status even if it was
                                // downloading before.
                                queryDisplayItem.copy(downloadStatus = DownloadStatus.DOWNLOADING)
                            } else {
                                queryDisplayItem
                            }
                        }
                    }
            }
        }

        // Show the label of the current classification in the top app bar
        viewModel.topAppBarStateHolder.update(
            newState = viewModel.topAppBarUiState.value.copy(
                selectedTabOrDomainItemTypeId = newList.firstOrNull {
                    // If no item matches the current classification, the label passed to the top
                    // bar is null.
                    it.classificationId == GlobalState.currentClassificationId
                }?.classificationLabel,
                tabItems = viewModel.setTabDisplayItems(),
                selectedTab = viewModel.topAppBarUiState.value.selectedTab ?: TobBarTab.ACTIVITIES.id
            )
        )
    }
}
