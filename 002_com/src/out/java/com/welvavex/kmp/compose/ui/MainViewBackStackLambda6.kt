/*
 * Renders the Home destination for a back stack entry. It logs a Home screen view to analytics
 * once per entry and shows HomeScreen. Every route that screen asks for goes through the auto-sync
 * check before it reaches one of the injected navigation callbacks.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.welvavex.kmp.compose.ui.screens.HomeScreen
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ScreenName
import moe.tlaster.precompose.navigation.BackStackEntry

class MainViewBackStackLambda6 internal constructor(
    private val analytics: AnalyticsInterface,
    private val checkAutoSyncOnNavigate: (String) -> Unit,
    private val defaultOnNavigateLaunchSingleTop: (String) -> Unit,
    private val defaultOnNavigate: (String) -> Unit,
    private val defaultOnBack: () -> Unit,
) {
    @Composable
    operator fun invoke(it: BackStackEntry) {
        // This runs once per back stack entry, so recompositions during one visit to Home do
        // not log another screen view.
        LaunchedEffect(it) {
            analytics.screenView(ScreenName.Home, emptyMap())
        }
        // Each route first goes to checkAutoSyncOnNavigate. Only "/login" then uses the single-top
        // navigator, so a route such as "/settings" goes to defaultOnNavigate instead.
        HomeScreen.Content(
            onNavigate = { route ->
                checkAutoSyncOnNavigate(route)
                when (route) {
                    "/login" -> defaultOnNavigateLaunchSingleTop(route)
                    else -> defaultOnNavigate(route)
                }
            },
            onBack = { defaultOnBack() }
        )
    }
}
