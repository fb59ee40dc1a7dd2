/*
 * Turns requests from the shared navigation flow into navigator calls. A navigate event is logged
 * and navigated to, then its completion callback runs. Any other event type is ignored.
 */
package com.welvavex.kmp.compose.ui

import com.welvavex.kmp.compose.ui.content.login.NavigationEvent
import com.welvavex.kmp.compose.ui.content.login.NavigationListener
import com.welvavex.kmp.util.info

import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator

internal class NavigationEventWatcher(private val navigator: Navigator) {
    suspend operator fun invoke() {
        NavigationListener.navigationFlow.collect { event ->
            if (event is NavigationEvent.NavigateEvent) {
                info("MainView: NavigationEvent.NavigateEvent ${event.route}")

                // Only the login route is navigated to with single top
                val shouldUseSingleTop = event.route == "/login"
                navigator.navigate(
                    route = event.route,
                    NavOptions(launchSingleTop = shouldUseSingleTop)
                )
                // Runs only after navigate returns, so the sender is told once the route change
                // has been requested.
                event.completion()
            }
        }
    }
}
