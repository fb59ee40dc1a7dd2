/*
 * Renders the login destination, reporting a login screen view once and sending each navigation
 * request through the auto-sync check before handing it to a navigate function picked by route.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.welvavex.kmp.compose.ui.screens.LoginScreen
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ScreenName
import moe.tlaster.precompose.navigation.BackStackEntry

internal class LoginNavigationContent(
    private val analytics: AnalyticsInterface,
    private val checkAutoSyncOnNavigate: (String) -> Unit,
    private val defaultOnNavigateLaunchSingleTop: (String) -> Unit,
    private val defaultOnNavigate: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        it: BackStackEntry,
    ) {
        // Keyed on Unit, so it runs once per entry into composition.
        LaunchedEffect(Unit) { analytics.screenView(ScreenName.Login, emptyMap()) }
        LoginScreen.Content(
            onNavigate = { route ->
                checkAutoSyncOnNavigate(route)
                if (route == "/home") {
                    // Only "/home" uses the single-top navigate variant. Every other route goes to
                    // the plain navigate function, and the auto-sync check has already run for all
                    // of them.
                    defaultOnNavigateLaunchSingleTop(route)
                } else if (route == "/module_detail/{isSingleApp}") {
                    defaultOnNavigate(route)
                } else {
                    defaultOnNavigate(route)
                }
            },
        )
    }
}
