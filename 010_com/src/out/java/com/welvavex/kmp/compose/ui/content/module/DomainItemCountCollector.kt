/*
 * Rebuilds the module screen's UI state each time a list of per-classification item counts is
 * emitted. Classification ids come from a shared map reference and are looked up in the view
 * model's classification cache. They are then combined with repository flags and the counts to
 * build activity-type display items, which fill both activity-type lists in the UI state. For
 * non-GIS queries, the selected query count and the query list are refreshed next. The top app bar
 * is always updated last.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.GlobalState
import com.welvavex.data.repository.domainitem.DomainItemCount
import com.welvavex.data.repository.domainitem.DownloadStatus
import com.welvavex.data.repository.domainitem.QueriesRepository
import com.welvavex.data.repository.domainitem.QueryListState
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.data.sync.common.AssetConfigurations
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ui.TobBarTab
import kotlin.collections.associate
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import tables.domain.DomainItemClassification
import kotlin.jvm.internal.Ref

/**
 * The map is read through Ref.ObjectRef at each emit, so whatever map the holder stores at that
 * moment is used; a null element gives a null classification list.
 */
class DomainItemCountCollector<T>(
    private val classificationDomainItemTypeIdsMap:
    Ref.ObjectRef<Map<String, List<String>>>,
    private val viewModel: ModuleViewModel,
) : FlowCollector<List<DomainItemCount>> {
    override suspend fun emit(domainItemCountByClassification: List<DomainItemCount>) {
        val classificationIds: Set<String>? =
            classificationDomainItemTypeIdsMap.element?.keys
        // The cache is emptied before the lookups below, so its entries from an earlier emission
        // are not reused by these gets.
        viewModel.configCacheInterface.domainItemClassificationCache.clear()
        val classificationsList: List<DomainItemClassification?>? =
            classificationIds?.map { classificationId ->
                viewModel.configCacheInterface.domainItemClassificationCache.get(
                    classificationId
                ) as DomainItemClassification?
            }
        val shouldShowAllActivityTypes = viewModel.domainItemRepository.shouldShowAllActivityTypes()
        val shouldFilterAssetsFromTypes =
            viewModel.domainItemRepository.shouldAddAssetsToCreateTypesOnly()
        val supportsOnDemandLoading =
            viewModel.domainItemRepository.supportsOnDemandLoading()

        // Maps each id to a (total, synced) pair; a count with classificationId "A", total 5 and
        // synced 3 gives "A" to (5, 3). A null id becomes the empty-string key, and for duplicate
        // ids the later entry wins.
        val countsMap = domainItemCountByClassification.associate {
            (it.classificationId ?: ("")) to (it.totalCount.toInt() to it.syncedCount.toInt())
        }

        val activityTypeDisplayItemsUpdated =
            viewModel.activityTypeDisplayItems(
                classificationsList,
                shouldShowAllActivityTypes,
                countsMap,
                supportsOnDemandLoading
            ).toPersistentList()

        viewModel._uiState.update { it.copy(
            activityTypeDisplayItems = activityTypeDisplayItemsUpdated
                .filterNot {
                    // The asset classification item is dropped only when the repository flag is
                    // true. The enabled list below is built from the unfiltered items, so it can
                    // still include that item.
                    shouldFilterAssetsFromTypes &&
                            it.classificationId == AssetConfigurations.Companion.assetClassificationId
                }
                .toImmutableList(),
            enabledActivityTypeDisplayItems = activityTypeDisplayItemsUpdated
                .filter { it.manualCreationAllowed }
                .map { it.copy(manualCreationAllowed = false) }
                .toImmutableList()
        ) }

        // GIS queries skip only the count and query-list refresh; the top bar update after this
        // block still runs.
        if (!viewModel._selectedQueryUiState.value.isGisQuery()) {
            if (viewModel.filterConfigHelper.isFilterApplied()) {
                // With a filter applied, the count is taken from the loaded list; the cast fails
                // if listUiState holds any other type.
                viewModel.updateDomainItemFilteredCountToQueriesChip(
                    (viewModel.listUiState.value as DomainItemListViewState).domainItemList
                )
            } else {
                val domainItemCount =
                    domainItemCountByClassification.firstOrNull { it.classificationId == GlobalState.currentClassificationId }
                // With selectedQueryId -1L the current classification's total is used; if no count
                // matches, the classification has no records and the chip shows 0.
                val selectedQueryCount =
                    when (QueriesRepository.Companion.selectedQueryId) {
                        -1L -> (domainItemCount?.totalCount ?: 0L).toString()
                        else -> viewModel._selectedQueryUiState.value.count
                    }
                viewModel.updateSelectedQueryUiStateCount(selectedQueryCount)
            }


            // Ids of queries currently DOWNLOADING are captured before the list is replaced by the
            // repository's items.
            val queriesToDownloadQueue =
                viewModel._queriesUiState.value.queryStateList
                    .filter { queryState ->
                        queryState.downloadStatus == DownloadStatus.DOWNLOADING
                    }
                    .associate { queryState ->
                        queryState.queryId to queryState.downloadStatus
                    }

            val queriesDisplayItemsList = viewModel.queriesRepository.queriesDisplayItem
            viewModel._queriesUiState.update {
                it.copy(
                    queryStateList = queriesDisplayItemsList
                )
            }

            // A DOWNLOADED status is kept; otherwise a query captured as DOWNLOADING keeps that
            // status. For example, query 7 stays DOWNLOADING even if the repository reports
            // another status. isSelected is set only for the selected query's id.
            val newQueryList =
                viewModel._queriesUiState.value.queryStateList.map { queryState ->
                    val downloadStatus =
                        if (queryState.downloadStatus == DownloadStatus.DOWNLOADED) {
                            queryState.downloadStatus
                        } else {
                            queriesToDownloadQueue[queryState.queryId]
                                ?: queryState.downloadStatus
                        }
                    queryState.copy(
                        isSelected = queryState.queryId == viewModel._selectedQueryUiState.value.queryId,
                        downloadStatus = downloadStatus
                    )
                }
            viewModel._queriesUiState.update {
                it.copy(
                    queryStateList = newQueryList
                )
            }

        }
        // The module label is null when no display item matches the current classification, and
        // selectedTab falls back to the activities tab only when none is set.
        viewModel.topAppBarStateHolder.update(
            viewModel.topAppBarUiState.value.copy(
                module = activityTypeDisplayItemsUpdated
                    .firstOrNull { it.classificationId == GlobalState.currentClassificationId }
                    ?.classificationLabel,
                tobBarDisplayItems = viewModel.setTabDisplayItems(),
                selectedTab = viewModel.topAppBarUiState.value.selectedTab
                    ?: TobBarTab.ACTIVITIES.id
            )
        )
    }
}
