package com.welvavex.kmp.compose.ui.content.projectlist

import com.welvavex.data.repository.appchooser.AppListDisplayItem
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Stores each emitted project list in the UI state, then publishes the sorted and filtered
 * results together with the project count and the total badge count of all projects.
 */
internal class ProjectListCollector(
    private val viewModel: ProjectListViewModel,
) : FlowCollector<List<AppListDisplayItem>> {
    override suspend fun emit(applications: List<AppListDisplayItem>) {
        // Sum of badgeCount over every application; for example, badges 2, 0 and 5 give 7.
        var totalCount = 0
        applications.forEach { application ->
            totalCount += application.badgeCount
        }
        // This list is stored before sortAndFilterProjects runs.
        viewModel._uiState.update {
            it.copy(
                unfilteredProjects = applications,
            )
        }
        val searchResults = viewModel.sortAndFilterProjects()
        // totalProjectsCount counts all applications, not the filtered results. The warning shows
        // only above 250 results and only while unacknowledged: 251 shows it, 250 does not.
        viewModel._uiState.update {
            it.copy(
                isStarterModule = false,
                preLoadComplete = true,
                totalProjectsCount = applications.size,
                currentList = searchResults.toPersistentList(),
                totalDomainItemCount = totalCount,
                projectsCountExceededVisible = !it.projectsCountExceededAcknowledged && searchResults.size > 250,
            )
        }
    }
}
