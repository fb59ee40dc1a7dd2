/*
 * Maps each AppChooserEvent from a flow to a navigation callback, building fixed routes with
 * addQueryParamToRoutePath. Logout, app selection, 3D model viewing and app details each navigate
 * to a route, and close goes back. Any other event type reaches the else branch and does nothing.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent
import kotlinx.coroutines.flow.FlowCollector

internal class AppChooserEventCollector(
    private val onNavigate: (String) -> Unit,
    private val onBack: () -> Unit
) : FlowCollector<AppChooserEvent> {
    override suspend fun emit(value: AppChooserEvent) {
        when (value) {
            is AppChooserEvent.LogoutEvent,
            -> {
                onNavigate("/login")
            }

            is AppChooserEvent.AppSelectEvent
            -> {
                // The "{isSingleApp}" placeholder stays in the path as written, and the app title
                // is added under APP_NAME.
                val route = "/module_detail/{isSingleApp}".addQueryParamToRoutePath(ProjectListScreen.APP_NAME, value.app.title)
                    .let {
                        // BOTTOM_BAR_SELECTION is added only when the event carries an initial
                        // bottom bar route; otherwise the route is used unchanged.
                        if (value.bottomBarInitialRoute != null) {
                            it.addQueryParamToRoutePath("BOTTOM_BAR_SELECTION", value.bottomBarInitialRoute)
                        } else {
                            it
                        }
                    }
                onNavigate(route) // navigating into [name] app
            }

            is AppChooserEvent.CloseEvent
            -> {
                onBack()
            }

            is AppChooserEvent.View3DModelsEvent -> onNavigate("/viewsListScreen")

            is AppChooserEvent.OpenAppDetailsEvent,
            -> {
                // The details route carries the app id as PROJECT_ID and always adds
                // SHOULD_SYNC=true.
                onNavigate(
                    "/project-details".addQueryParamToRoutePath(
                        "PROJECT_ID",
                        value.app.appId
                    ).addQueryParamToRoutePath("SHOULD_SYNC", "true")
                )
            }

            else -> {}
        }
    }
}
