package com.welvavex.kmp.compose.ui.content.projectlist

import com.welvavex.data.repository.appchooser.AppListDisplayItem
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserUIState
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.update

private suspend fun ProjectListViewModel.applyApplications(applications: List<AppListDisplayItem>) {
    // bind them to the UI state
    _uiState.update { it.copy(applications = applications) }

    // sort applications if not already sorted and filter them by searchText if the user is actively searching
    val filteredApplications = sortAndFilterProjects().let { allApps ->
        val trim = _uiState.value.searchValue.lowercase().trim()
        // A blank search value, empty or whitespace only, keeps every sorted application.
        if (trim.isBlank()) {
            allApps
        } else {
            // Keeps an item whose title or description contains the search value; title, description
            // and search value are lowercased and trimmed.
            allApps.filter {
                it.title.lowercase().trim()
                    .contains(trim) || it.description.lowercase().trim().contains(trim)
            }
        }
    }

    // bind filtered applications and the total count to the UI state
    _uiState.update {
        // totalApplications counts the unfiltered list, so it can exceed the filtered size.
        it.copy(
            isLoading = false,
            filteredApplications = filteredApplications.toPersistentList(),
            totalApplications = applications.size
        )
    }
}
