package com.welvavex.kmp.compose.ui.content.projectDetails

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import moe.tlaster.precompose.koin.koinViewModel
import org.koin.core.parameter.parametersOf

object ProjectDetailsScreen {

    @Composable
    fun Content(
        projectId: String,
        shouldSyncProject: Boolean?,
        onNavigate: (route: String) -> Unit,
        onBack: (() -> Unit)? = {},
    ) {
        // projectId and shouldSyncProject reach the view model only as Koin parameters, and
        // shouldSyncProject may be null.
        val viewModel: ProjectDetailsViewModel = koinViewModel(
            vmClass = ProjectDetailsViewModel::class,
            parameters = { parametersOf(projectId, shouldSyncProject) }
        )

        // Collects the view model's events and turns them into navigation. The collection runs in a
        // LaunchedEffect, so it starts once and is cancelled when Content leaves the composition.
        val effect = remember<suspend CoroutineScope.() -> Unit>(viewModel, onNavigate) {
            {
                viewModel.events.collect(ProjectDetailsEventCollector(viewModel, onNavigate))
            }
        }
        LaunchedEffect(effect, block = effect)

        ProjectDetailsView(viewModel, onBack)
    }

    const val route = "/project-details"
    const val PROJECT_ID = "PROJECT_ID"
    const val SHOULD_SYNC = "SHOULD_SYNC"
    const val title = "Project Details"
}
