package com.welvavex.kmp.compose.ui.content.projectDetails

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import moe.tlaster.precompose.koin.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 *  Navigation host for project details
 */
object ProjectDetailsScreen {
    const val route = "/project-details"
    const val title = "Project Details"
    const val PROJECT_ID = "PROJECT_ID"
    const val SHOULD_SYNC = "SHOULD_SYNC"

    @Composable
    fun Content(
        projectId: String,
        shouldSyncProject: Boolean?,
        onNavigate: (route: String) -> Unit,
        onBack: (() -> Unit)? = {}
    ) {
        // Koin hands these to the view model definition in order: project id first, then the
        // nullable sync flag.
        val viewModel =
            koinViewModel<ProjectDetailsViewModel>(parameters = { parametersOf(projectId, shouldSyncProject) })
        // Listen for events from the ProjectDetailsView and perform an action when a navigation event is triggered,
        // such as when the user needs to be navigated to the module detail view
        LaunchedEffect(viewModel) {
            viewModel.uiEventFlow.collect {
                // Extract app name information from current project screen state to launch the module detail screen
                val uiState = viewModel.uiState.value
                // If the project or its description is null, both navigation events are dropped
                // without notice.
                val appName = uiState.project?.description
                // Only OpenProject and LoadDocuments navigate. This collector ignores every other
                // event.
                when (it) {
                    ProjectDetailsViewEvent.OpenProject -> {
                        appName?.let {
                            // Set the app name query param so we can find the correct module to select in the module detail view
                            val projectRoute = addQueryParamToRoutePath(
                                "/module_detail/{isSingleApp}",
                                "APP_NAME", appName
                            )
                            onNavigate(projectRoute)
                        }
                    }

                    ProjectDetailsViewEvent.LoadDocuments -> {
                        appName?.let {
                            // The documents route carries two query params: APP_NAME first, then
                            // BOTTOM_BAR_SELECTION appended to that path.
                            val moduleWithAppNameRoute = addQueryParamToRoutePath(
                                "/module_detail/{isSingleApp}",
                                "APP_NAME", appName
                            )
                            // Set the selected module route so we can display documents module when the module detail view is opened
                            val documentsRoute = addQueryParamToRoutePath(
                                moduleWithAppNameRoute,
                                "BOTTOM_BAR_SELECTION", "/documents-view"
                            )
                            onNavigate(documentsRoute)
                        }
                    }

                    else -> {
                        // Do nothing
                    }
                }
            }
        }
        ProjectDetailsView(viewModel, onBack ?: {})
    }
}
