package com.welvavex.kmp.compose.ui.content.projectDetails

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import moe.tlaster.precompose.koin.koinViewModel
import org.koin.core.parameter.parametersOf

object ProjectDetailsScreen {
    const val route = "/project-details"
    const val title = "Project Details"
    const val PROJECT_ID = "PROJECT_ID"
    const val SHOULD_SYNC = "SHOULD_SYNC"

    @Composable
    fun Content(
        projectId: String,
        shouldSyncProject: Boolean?,
        onNavigate: (String) -> Unit,
        onBack: (() -> Unit)? = {}
    ) {
        // Parameters are matched by position, so projectId then shouldSyncProject must stay in the
        // order the view model's injection expects.
        val viewModel: ProjectDetailsViewModel =
            koinViewModel(vmClass = ProjectDetailsViewModel::class) { parametersOf(projectId, shouldSyncProject) }

        // The effect does not block, so ProjectDetailsView is composed without waiting for
        // contentEffect; it starts once, not on every pass, and ends when Content leaves.
        LaunchedEffect(viewModel) {
            contentEffect(viewModel, onNavigate)
        }
        ProjectDetailsView(
            viewModel = viewModel,
            onBack = onBack ?: {}
        )
    }
}
