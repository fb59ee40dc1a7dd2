/*
 * Publishes a project list into the view model's UI state: it stores the given applications,
 * attaches each app's synced-item count to the sorted list, filters that list by the current
 * search text, then clears the search text and loading flags.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import com.welvavex.data.repository.appchooser.AppListDisplayItem
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserUIState
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.update

internal suspend fun ProjectListViewModel.updateProjectList(
    applications: List<AppListDisplayItem>,
    syncedCounts: Map<String, Int>,
) {
    _uiState.update {
        it.copy(
            applications = applications
        )
    }
    // Sums badges over every application, not the search result; badges 2, 0 and 3 give 5.
    val unsyncedCount = applications.sumOf { it.badgeCount }
    // Apps absent from syncedCounts get 0.
    val sortedApps = sortAndFilterProjects().map { app ->
        // Add the syncedCounts to individual AppListDisplayItems
        app.copy(totalSyncedItemForApplication = syncedCounts[app.appId] ?: 0)
    }
    var searchResult = sortedApps

    val searchText = _uiState.value.searchValue.lowercase()
    if (searchText.isNotBlank()) {
        // Case-insensitive substring match on title or description.
        searchResult = searchResult.filter { appItem: AppListDisplayItem ->
            appItem.title.lowercase().trim().contains(searchText) ||
                appItem.description.lowercase().trim().contains(searchText)
        }
    }
    _uiState.update {
        val appCount = applications.size
        // itemCount counts all applications, even when the search hides some.
        it.copy(
            isProjectListLoading = false,
            projectList = searchResult.toPersistentList(),
            isSearchLoading = false,
            searchValue = "",
            itemCount = appCount,
            unsyncedProjectCount = unsyncedCount
        )
    }
}
