/*
 * Shows the project list screen. It gets a ProjectListViewModel from Koin and starts the view
 * model's navigation and back handling once. It then collects two state flows and passes them,
 * with remembered callbacks, to ProjectList. Search text is wrapped as
 * AppChooserEvent.SearchChanged, so it takes the same path as app chooser events.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent
import com.welvavex.kmp.compose.ui.content.projectlist.ProjectList
import com.welvavex.kmp.compose.ui.content.projectlist.ProjectListViewModel
import moe.tlaster.precompose.koin.koinViewModel

object ProjectListScreen {

    const val APP_NAME = "APP_NAME"
    const val title = "Projects List"
    const val route = "/projects-list"

    @Composable
    fun Content(
        onBack: () -> Unit = {},
        onNavigate: (String) -> Unit = {},
    ) {

        val projectListViewModel = koinViewModel<ProjectListViewModel>()

        // Keyed on Unit, so it runs once when the screen enters composition and does not restart
        // on recomposition.
        LaunchedEffect(Unit) {
            projectListViewModel.contentEffect(onNavigate = onNavigate, onBack = onBack)
        }

        // Each new value of either flow recomposes ProjectList.
        val projectListState by projectListViewModel.uiState.collectAsState()
        val filterAppBarState by projectListViewModel.uiFilterSortState.collectAsState()

        // Callbacks are remembered per view model, so recompositions pass the same lambda
        // instances.
        ProjectList(
            projectListState,
            filterAppBarState,
            onAppChooserEventCallBack = remember(projectListViewModel) {
                { event ->
                    projectListViewModel.emitAppChooserEvents(event)
                }
            },
            onSortEventCallBack = remember(projectListViewModel) {
                { event ->
                    projectListViewModel.onSortEvent(event)
                }
            },
            onSearchTextFieldChange = remember(projectListViewModel) {
                { searchText ->
                    projectListViewModel.emitAppChooserEvents(AppChooserEvent.SearchChanged(searchText))
                }
            },
        )
    }
}
