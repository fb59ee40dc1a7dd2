package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.screens.HomeScreen
import com.welvavex.kmp.compose.ui.trimbleconnect.TC3DViewerWebViewScreen
import com.welvavex.kmp.compose.ui.trimbleconnect.ViewsListScreen
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ScreenName
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.query

@Composable
private fun homeScreenRoute(
    analytics: AnalyticsInterface,
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigateLaunchSingleTop: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    defaultOnBack: () -> Unit,
    backStackEntry: BackStackEntry
) {
    // Called directly in the composable body, so this runs on every recomposition of this route,
    // not only when the screen first appears.
    analytics.screenView(ScreenName.Home, emptyMap())
    // Each callback is remembered with the callbacks it captures as keys, so the screen gets the
    // same lambda across recompositions and a new one only when a captured callback changes.
    HomeScreen.Content(
        onNavigate = remember(checkAutoSyncOnNavigate, defaultOnNavigateLaunchSingleTop, defaultOnNavigate) {
            {
                navigateAndSync(
                    checkAutoSyncOnNavigate = checkAutoSyncOnNavigate,
                    defaultOnNavigateLaunchSingleTop = defaultOnNavigateLaunchSingleTop,
                    defaultOnNavigate = defaultOnNavigate,
                    route = it
                )
            }
        },
        onBack = remember(defaultOnBack) { { defaultOnBack() } }
    )
}

@Composable
private fun viewsListRoute(
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    defaultOnBack: () -> Unit,
    backStackEntry: BackStackEntry
) {
    ViewsListScreen.Content(
        onNavigate = remember(checkAutoSyncOnNavigate, defaultOnNavigate) {
            {
                // The auto-sync check receives the route before navigation happens; swapping these
                // calls changes that order.
                checkAutoSyncOnNavigate(it)
                defaultOnNavigate(it)
            }
        },
        onBack = remember(defaultOnBack) { { defaultOnBack() } }
    )
}

@Composable
private fun tc3dViewerRoute(
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    defaultOnBack: () -> Unit,
    backStackEntry: BackStackEntry
) {
    // These values are read from the back stack entry's query string, so the keys must match the
    // names used when navigating.
    val viewId = backStackEntry.query<String>("viewId")
    val viewName = backStackEntry.query<String>("viewName")
    val projectId = backStackEntry.query<String>("projectId")
    
    TC3DViewerWebViewScreen.Content(
        viewId = viewId,
        viewName = viewName,
        projectId = projectId,
        onNavigate = remember(checkAutoSyncOnNavigate, defaultOnNavigate) {
            {
                // Same order as the views list: sync check first, then navigation.
                checkAutoSyncOnNavigate(it)
                defaultOnNavigate(it)
            }
        },
        onBack = remember(defaultOnBack) { { defaultOnBack() } }
    )
}

private fun onBottomSheetContent(content: BottomSheetContent) {
    // No-op handler
}
