/*
 * Keeps the project list UI state in step with each app's synced item count. One count flow per
 * app goes into ProjectListCombinedFlow. Each merged map rebuilds the sorted and search-filtered
 * display items, puts the counts on them and emits Unit to the collector.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import com.welvavex.data.repository.appchooser.AppListDisplayItem
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.update

internal suspend fun ProjectListViewModel.transformLatestSyncedCounts(
    collector: FlowCollector<Unit>,
    applications: List<AppListDisplayItem>,
) {
    // An app whose repository call returns null gets an empty map instead, so every app still has
    // a flow that emits.
    val flowArray = applications.map { app ->
        repository.getSyncedDomainItemCountForApplicationId(app.appId) ?: flowOf(emptyMap())
    }
    val syncedCountsFlow = ProjectListCombinedFlow(flowArray.toTypedArray())
    // flowOf(applications) emits only once, so each new merged count map runs the block again with
    // the same list.
    collector.emitAll(
        combine(
            flowOf(applications),
            syncedCountsFlow,
        ) { applications, syncedCounts ->
            _uiState.update { currentState ->
                currentState.copy(
                    applications = applications,
                )
            }

            // For example, badge counts 2, 0 and 5 give an indicator of 7.
            val indicator = applications.sumOf {
                (it.badgeCount)
            }

            // This runs after the applications list was stored in state above; an app missing from
            // the merged map gets a count of 0.
            var items = sortAndFilterProjects().map { applicationItem ->
                val count = syncedCounts[applicationItem.appId] ?: 0
                applicationItem.copy(dataItemsCount = (count))
            }
            // The search text is read before the update below clears it, so this pass still
            // filters by it.
            val searchText = _uiState.value.searchValue
            if (searchText.isNotBlank()) {
                items = items.filter { item ->
                    item.title.lowercase().trim().contains(searchText) ||
                        item.description.lowercase().trim().contains(searchText)
                }
            }

            // Every count emission ends loading, hides the search bar and clears the search text.
            _uiState.update { currentState ->
                currentState.copy(
                    isLoading = false,
                    isSearchVisible = false,
                    searchValue = "",
                    totalApplications = (applications.size),
                    appDataIndicator = (indicator),
                    displayItems = items.toPersistentList(),
                )
            }
        }
    )
}
