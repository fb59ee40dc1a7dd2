/*
 * Connects a navigation back stack entry to the 3D viewer screen by reading the route's query
 * values, wrapping the caller's callbacks in remembered lambdas and handing both to
 * TC3DViewerWebViewScreen.Content.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.trimbleconnect.TC3DViewerWebViewScreen
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.query

// Builds the 3D viewer route screen for a back stack entry from its viewId, viewName and projectId query values.
@Composable
private fun MainViewRoute(
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    defaultOnBack: () -> Unit,
    backStackEntry: BackStackEntry,
) {
    val viewId = backStackEntry.query<String>("viewId")
    val viewName = backStackEntry.query<String>("viewName")
    val projectId = backStackEntry.query<String>("projectId")
    // Keyed on both callbacks, so the same lambda instance survives recomposition and is rebuilt
    // only when either callback changes; each route string goes to mainViewNavigate with both
    // callbacks.
    val onNavigate: (String) -> Unit = remember(checkAutoSyncOnNavigate, defaultOnNavigate) {
        { it: String -> mainViewNavigate(checkAutoSyncOnNavigate, defaultOnNavigate, it) }
    }
    // Rebuilt only when defaultOnBack changes, so the screen keeps a stable back handler.
    val onBack = remember(defaultOnBack) {
        { defaultOnBack() }
    }
    TC3DViewerWebViewScreen.Content(
        viewId = viewId,
        viewName = viewName,
        projectId = projectId,
        onNavigate = onNavigate,
        onBack = onBack
    )
}
