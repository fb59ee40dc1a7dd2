/*
 * Shows the project list screen and turns the view model's one-off UI events into navigation.
 * Content gets ProjectListViewModel from Koin and starts one collector on its event flow. Each
 * event type maps either to onBack or to a route string built with addQueryParamToRoutePath. It
 * reads the list state and sort state as Compose state and passes them to ProjectList, with
 * callbacks that send item events, sort events and search text back to the view model.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent
import com.welvavex.kmp.compose.ui.content.projectlist.ProjectList
import com.welvavex.kmp.compose.ui.content.projectlist.ProjectListViewModel
import moe.tlaster.precompose.koin.koinViewModel

object ProjectListScreen {
    const val route = "/projects-list"
    const val title = "Projects List"
    const val APP_NAME = "APP_NAME"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        onBack: () -> Unit = {},
        onNavigate: (String) -> Unit = {}
    ) {
        val viewModel = koinViewModel<ProjectListViewModel>()
        // Keyed on Unit, so the collector starts once when Content enters composition and is
        // cancelled when it leaves; recompositions do not restart it.
        LaunchedEffect(Unit) {
            viewModel.uiEventFlow.collect { event ->
                when (event) {
                    is AppChooserEvent.LogoutEvent -> {
                        onNavigate("/login")
                    }
                    is AppChooserEvent.AppSelectEvent -> {
                        // The "{isSingleApp}" placeholder stays in the path as written, and
                        // IS_ALL_PROJECTS is "true" only when the app id equals
                        // ALL_ACTIVITY_TYPES.
                        var path = "/module_detail/{isSingleApp}"
                            .addQueryParamToRoutePath(APP_NAME, event.app.title)
                            .addQueryParamToRoutePath(
                                "IS_ALL_PROJECTS",
                                (event.app.appId == "ALL_ACTIVITY_TYPES").toString()
                            )
                        // BOTTOM_BAR_SELECTION is added only when the event carries a non-null
                        // initial route.
                        event.bottomBarInitialRoute?.let {
                            path = path.addQueryParamToRoutePath("BOTTOM_BAR_SELECTION", it)
                        }
                        onNavigate(path)
                    }
                    is AppChooserEvent.CloseEvent -> {
                        onBack()
                    }
                    is AppChooserEvent.View3DModelsEvent -> {
                        onNavigate("/viewsListScreen")
                    }
                    is AppChooserEvent.OpenAppDetailsEvent -> {
                        onNavigate("/project-details"
                            .addQueryParamToRoutePath("PROJECT_ID", event.app.appId)
                            .addQueryParamToRoutePath("SHOULD_SYNC", "true"))
                    }

                    else -> {
                        // no-op
                    }
                }
            }
        }

        // collectAsState makes Content recompose whenever either flow emits.
        val projectListState = viewModel.uiState.collectAsState().value
        val sortState = viewModel.uiFilterSortState.collectAsState().value

        ProjectList(
            projectListState,
            sortState,
            { viewModel.emitAppChooserEvents(it) },
            { viewModel.onSortEvent(it) },
            {
                // Search text is wrapped in SearchChanged, so it goes through the same emit path
                // as the other app chooser events.
                viewModel.emitAppChooserEvents(AppChooserEvent.SearchChanged(it))
            }
        )
    }
}
