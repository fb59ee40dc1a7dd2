/*
 * Renders the settings destination and logs a settings screen view once. It supplies three
 * navigation callbacks: login goes through the pop-up-to navigate function, while home and generic
 * routes go through the plain one.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.welvavex.kmp.compose.ui.screens.SettingsScreen
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ScreenName
import moe.tlaster.precompose.navigation.BackStackEntry

internal class SettingsContent(
    private val analytics: AnalyticsInterface,
    private val defaultOnBack: () -> Unit,
    private val defaultOnNavigatePopUpTo: (String) -> Unit,
    private val defaultOnNavigate: (String) -> Unit,
    private val checkAutoSyncOnNavigate: ((String) -> Unit)
) {
    @Composable
    operator fun invoke(
        it: BackStackEntry
    ) {
        // Keyed on Unit, so it runs once per entry into composition.
        LaunchedEffect(Unit) { analytics.screenView(ScreenName.Settings, emptyMap()) }
        // The login and home callbacks skip the auto-sync check. Only the generic onNavigate runs
        // it, and it does so before navigating.
        SettingsScreen.Content(
            onBack = defaultOnBack,
            onNavigateLogin = { defaultOnNavigatePopUpTo("/login") },
            onNavigateHome = { defaultOnNavigate("/home") },
            onNavigate = { route ->
                checkAutoSyncOnNavigate(route)
                defaultOnNavigate(route)
            },
        )
    }
}
