/*
 * Shows the project list by connecting a Koin-provided ProjectListViewModel to the ProjectList UI.
 * It reads two view-model state flows and sends filter, sort and search input back to the view
 * model. While the screen is in composition, a launched effect passes the navigation and back
 * callbacks to projectListEffect. Data observation starts when the screen enters composition, and
 * running work is cancelled when it leaves.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier

import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent
import com.welvavex.kmp.compose.ui.content.projectlist.ProjectList
import com.welvavex.kmp.compose.ui.content.projectlist.ProjectListViewModel

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch

import moe.tlaster.precompose.koin.koinViewModel

object ProjectListScreen {
    const val route: String = "/projects-list"
    const val title: String = "Projects List"
    const val APP_NAME = "APP_NAME"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        onBack: () -> Unit = {},
        onNavigate: (String) -> Unit = {}
    ) {
        val projectListViewModel: ProjectListViewModel = koinViewModel()
        // The Unit key runs this only once per entry into composition, so later onNavigate or
        // onBack values are not picked up.
        LaunchedEffect(Unit) {
            projectListEffect(projectListViewModel, onNavigate, onBack)
        }
        val projectListState by projectListViewModel.uiState.collectAsState()
        val uiFilterSortState by projectListViewModel.uiFilterSortState.collectAsState()
        val scope = rememberCoroutineScope()
        ProjectList(
            uiState = projectListState,
            uiStateForFilter = uiFilterSortState,
            onFilterRefreshEvent = {
                projectListViewModel.emitAppChooserEvents(it)
            },
            onSortOptionSelected = {
                projectListViewModel.onSortEvent(it)
            },
            onSearchTextChanged = {
                projectListViewModel.emitAppChooserEvents(AppChooserEvent.SearchChanged(it))
            }
        )
        DisposableEffect(Unit) {
            projectListViewModel.observeProjectListData()
            onDispose {
                // Passing NonCancellable detaches this coroutine from the scope's job, which is
                // being cancelled on disposal, so cancelRunningJob still runs.
                scope.launch(NonCancellable) {
                    projectListViewModel.cancelRunningJob()
                }
            }
        }
    }
}
