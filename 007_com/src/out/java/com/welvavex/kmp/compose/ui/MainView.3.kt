/*
 * Composable destination bodies for a views list screen and a 3D viewer web view screen, plus a
 * bottom sheet content handler that does nothing with its argument. Both destinations wrap
 * navigation so each route first goes to the auto-sync check and then to the default navigation.
 * The wrappers are remembered, keyed on the incoming callbacks.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.trimbleconnect.TC3DViewerWebViewScreen
import com.welvavex.kmp.compose.ui.trimbleconnect.ViewsListScreen
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.query

/**
 * Views list destination.
 */
@Composable
private fun viewsListDestination(
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    defaultOnBack: () -> Unit,
    @Suppress("UNUSED_PARAMETER") backStackEntry: BackStackEntry
) {
    ViewsListScreen.Content(
        onNavigate = remember(checkAutoSyncOnNavigate, defaultOnNavigate) {
            { route: String ->
                checkAutoSyncOnNavigate(route)
                // The auto-sync check runs before default navigation for the same route string.
                defaultOnNavigate(route)
            }
        },
        onBack = remember(defaultOnBack) {
            { defaultOnBack() }
        }
    )
}

/**
 * 3D Viewer destination with query parameters.
 */
@Composable
private fun tc3DViewerDestination(
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    defaultOnBack: () -> Unit,
    backStackEntry: BackStackEntry
) {
    // The three viewer arguments are read by name from the back stack entry's query parameters.
    val viewId = backStackEntry.query<String>("viewId")
    val viewName = backStackEntry.query<String>("viewName")
    val projectId = backStackEntry.query<String>("projectId")
    // Unlike the views list, this screen receives the route's query values.
    TC3DViewerWebViewScreen.Content(
        viewId = viewId,
        viewName = viewName,
        projectId = projectId,
        onNavigate = remember(checkAutoSyncOnNavigate, defaultOnNavigate) {
            { route: String ->
                checkAutoSyncOnNavigate(route)
                // Same order as the views list: auto-sync check, then default navigation.
                defaultOnNavigate(route)
            }
        },
        onBack = remember(defaultOnBack) {
            { defaultOnBack() }
        }
    )
}

/**
 * No-op handler for BottomSheetContent.
 */
private fun bottomSheetContentHandler(
    @Suppress("UNUSED_PARAMETER") content: BottomSheetContent
) {
    // No-op
}
