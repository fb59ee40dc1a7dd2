/*
 * Renders TC3DViewerWebViewScreen for a back stack entry. It reads the view and project
 * identifiers from the entry's query string and sends navigation through the auto-sync check and
 * then the default navigator.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.trimbleconnect.TC3DViewerWebViewScreen
import moe.tlaster.precompose.navigation.BackStackEntry

class TC3DViewerRouteContent internal constructor(
    private val checkAutoSyncOnNavigate: (String) -> Unit,
    private val defaultOnNavigate: (String) -> Unit,
    private val defaultOnBack: () -> Unit,
) {
    @Composable
    operator fun invoke(backStackEntry: BackStackEntry) {
        // Each parameter takes only the first value for its key. A missing query string or key
        // gives null, and that null is passed on to the screen as is.
        val viewId = backStackEntry.queryString?.map?.get("viewId")?.firstOrNull()
        val viewName = backStackEntry.queryString?.map?.get("viewName")?.firstOrNull()
        val projectId = backStackEntry.queryString?.map?.get("projectId")?.firstOrNull()

        TC3DViewerWebViewScreen.Content(
            viewId = viewId,
            viewName = viewName,
            projectId = projectId,
            onNavigate = { route ->
                checkAutoSyncOnNavigate(route)
                defaultOnNavigate(route)
            },
            onBack = { defaultOnBack() }
        )
    }
}
