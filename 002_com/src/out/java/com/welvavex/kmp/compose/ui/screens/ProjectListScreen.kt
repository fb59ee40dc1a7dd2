/*
 * Shows the project list: it gets a ProjectListViewModel from Koin, renders ProjectList from the
 * view model's two state flows, and sends UI callbacks back into the view model. Chooser events
 * that the view model emits are turned into navigation by AppChooserEventCollector. Search text is
 * not passed through its own call; it is wrapped as a SearchChanged chooser event.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent
import com.welvavex.kmp.compose.ui.content.projectlist.ProjectList
import com.welvavex.kmp.compose.ui.content.projectlist.ProjectListViewModel
import moe.tlaster.precompose.koin.koinViewModel

object ProjectListScreen {
    const val route = "/projects-list"
    const val title = "Projects List"
    /**
     * Query parameter key under which the selected app's title is added to the module detail
     * route.
     */
    const val APP_NAME = "APP_NAME"

    @Composable
    fun Content(modifier: Modifier = Modifier, onBack: () -> Unit = {}, onNavigate: (String) -> Unit = {}) {
        val viewModel = koinViewModel<ProjectListViewModel>()

        // Route app chooser events to navigation
        LaunchedEffect(Unit) {
            // Keyed on Unit, so collection starts once, ends when Content leaves composition and
            // is not restarted on recomposition; the onNavigate and onBack captured on the first
            // run stay in use.
            viewModel.appChooserEvents.collect(AppChooserEventCollector(onNavigate, onBack))
        }

        val uiState by viewModel.uiState.collectAsState()
        val uiFilterSortState by viewModel.uiFilterSortState.collectAsState()

        ProjectList(
            uiState = uiState,
            uiFilterSortState = uiFilterSortState,
            onAppChooserEvents = { event -> viewModel.emitAppChooserEvents(event) },
            onApplicationEvent = { event -> viewModel.onApplicationEvent(event) },
            onSearchQueryChanged = { query -> viewModel.emitAppChooserEvents(AppChooserEvent.SearchChanged(query)) },
        )
    }
}
