/*
 * Renders the app chooser destination for a back stack entry. It logs a screen view once and wraps
 * the screen's navigation callback, so each chosen route goes through the auto-sync check first
 * and then to the injected navigate function.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.welvavex.kmp.compose.ui.screens.AppChooserScreen
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ScreenName
import com.welvavex.kmp.util.info
import moe.tlaster.precompose.navigation.BackStackEntry

internal class AppChooserContent(
    private val analytics: AnalyticsInterface,
    private val defaultOnBack: () -> Unit,
    private val checkAutoSyncOnNavigate: (String) -> Unit,
    private val defaultOnNavigate: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        it: BackStackEntry,
    ) {
        info("++++++ MainView: AppChooserScreen.route")
        // Keyed on Unit, so the screen view is reported once each time this destination enters
        // composition, not on every recomposition.
        LaunchedEffect(Unit) { analytics.screenView(ScreenName.App_Chooser, emptyMap()) }
        AppChooserScreen.Content(
            onBack = defaultOnBack,
            onNavigate = { route ->
                checkAutoSyncOnNavigate(route)
                if (route == "/module_detail/{isSingleApp}") {
                    defaultOnNavigate(route)
                } else {
                    defaultOnNavigate(route)
                }
            },
        )
    }
}
