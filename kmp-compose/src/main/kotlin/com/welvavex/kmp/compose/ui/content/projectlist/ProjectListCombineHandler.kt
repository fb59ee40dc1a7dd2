/*
 * Stores the applications in the view model's UI state, then gets a sorted and filtered list from
 * sortAndFilterProjects, attaches synced counts, narrows it by search text and writes the result
 * with totals. The unfiltered list is written before sortAndFilterProjects is called.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import com.welvavex.data.repository.appchooser.AppListDisplayItem
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.update

/**
 * Applies the combined applications and synced counts to the UI state of
 * ProjectListViewModel.
 */
internal class ProjectListCombineHandler(
    private val viewModel: ProjectListViewModel
) {
    fun handle(
        applications: List<AppListDisplayItem>,
        syncedCounts: Map<String, Int>
    ) {
        viewModel._uiState.update { it.copy(unfilteredProjects = applications) }

        // The total sums badgeCount over all applications, not just the filtered ones; badges 2
        // and 3 give 5.
        var totalCount = 0
        applications.forEach {
            totalCount += it.badgeCount
        }
        val unfilteredSearchResults = viewModel.sortAndFilterProjects().map {
            // Apps missing from syncedCounts show 0.
            it.copy(syncedItemsCount = syncedCounts[it.appId] ?: 0)
        }
        val searchText = viewModel._uiState.value.searchValue.lowercase().trim()
        // The match is a case-insensitive substring test on the title or description, and a null
        // description counts as empty.
        val filteredResults = if (searchText.isNotBlank()) {
            unfilteredSearchResults.filter { projectItem ->
                val processedTitle = projectItem.title.lowercase().trim()
                val processedDescription = (projectItem.description ?: "").lowercase().trim()
                processedTitle.contains(searchText) || processedDescription.contains(searchText)
            }
        } else {
            unfilteredSearchResults
        }

        viewModel._uiState.update {
            it.copy(
                appsList = filteredResults.toPersistentList(),
                unfilteredAppsSize = applications.size,
                totalDomainItemCount = totalCount
            )
        }
    }
}
