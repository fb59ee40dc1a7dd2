/*
 * Renders the sync summary screen and decides how its navigation requests are carried out. Each
 * route first passes through the auto-sync check. The module detail route then goes to the
 * navigator, and every other route goes to the default handler.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.screens.SyncSummaryScreen
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator

/**
 * Route for SyncSummary screen
 */
internal class SyncSummaryRoute(
    private val checkAutoSyncOnNavigate: (String) -> Unit,
    private val navigator: Navigator,
    private val defaultOnNavigate: (String) -> Unit,
) {
    @Composable
    operator fun invoke(it: BackStackEntry) {
        SyncSummaryScreen.Content(
            onNavigate = remember(checkAutoSyncOnNavigate, navigator, defaultOnNavigate) {
                { route: String ->
                    checkAutoSyncOnNavigate(route)
                    // Exact string match against the literal template, placeholder included; a
                    // route with the placeholder filled in goes to defaultOnNavigate.
                    if (route == "/module_detail/{isSingleApp}") {
                        // Use Precompose navigator for the module detail route
                        navigator.navigate(route)
                    } else {
                        // Use default navigation for other routes
                        defaultOnNavigate(route)
                    }
                }
            },
        )
    }
}
