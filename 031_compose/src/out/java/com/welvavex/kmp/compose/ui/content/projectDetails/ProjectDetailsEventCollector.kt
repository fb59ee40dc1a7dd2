/*
 * Turns each event from the view model's flow into a navigation route built from the current UI
 * state and hands it to onNavigate. Each branch reads viewModel.uiState at the moment the event
 * arrives, so the route uses the latest project and geometry. An event whose required fields are
 * null is dropped without navigating.
 */
package com.welvavex.kmp.compose.ui.content.projectDetails

import com.welvavex.kmp.compose.addQueryParamToRoutePath
import kotlinx.coroutines.flow.FlowCollector

/**
 * The concrete collector that implements the logic for each event.
 */
internal class ProjectDetailsEventCollector(
    private val viewModel: ProjectDetailsViewModel,
    private val onNavigate: (String) -> Unit,
) : FlowCollector<ProjectDetailsViewEvent> {

    override suspend fun emit(value: ProjectDetailsViewEvent) {
        when (value) {
            // Builds the same route as OpenProject plus a BOTTOM_BAR_SELECTION parameter that
            // opens the documents view.
            ProjectDetailsViewEvent.LoadDocuments -> {
                // The project's description, not its id, fills the APP_NAME parameter; with no
                // project or no description nothing happens.
                viewModel.uiState.value.project?.description?.let { moduleName ->
                    val path =
                        "/module_detail/{isSingleApp}"
                            .addQueryParamToRoutePath("APP_NAME", moduleName)
                            .addQueryParamToRoutePath(
                                "BOTTOM_BAR_SELECTION",
                                "/documents-view"
                            )
                    onNavigate(path)
                }
            }

            ProjectDetailsViewEvent.OpenProject -> {
                viewModel.uiState.value.project?.description?.let { moduleName ->
                    val path =
                        "/module_detail/{isSingleApp}"
                            .addQueryParamToRoutePath("APP_NAME", moduleName)
                    onNavigate(path)
                }
            }

            ProjectDetailsViewEvent.ZoomToLocation -> {
                // Needs both the project id and the geometry; if either is null the event is
                // ignored. The geometry goes into the query as the text from formatJsonGeometry.
                viewModel.uiState.value.project?.id?.let { projectId ->
                    viewModel.uiState.value.geometry?.let { moduleDetailsMapGeometry ->
                        val path = "/application-map-view"
                            .addQueryParamToRoutePath(
                                "appId",
                                projectId
                            )
                            .addQueryParamToRoutePath(
                                "geometry",
                                moduleDetailsMapGeometry.formatJsonGeometry()
                            )

                        onNavigate(path)
                    }
                }
            }
        }
    }
}
