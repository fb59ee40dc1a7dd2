/*
 * Composable route for the attachments destination: it logs a screen view and shows the
 * attachments screen, whose back action is the injected callback.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.welvavex.kmp.compose.ui.screens.AttachmentsScreen
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ScreenName
import moe.tlaster.precompose.navigation.BackStackEntry

internal class AttachmentsRoute(
    private val analytics: AnalyticsInterface,
    private val defaultOnBack: () -> Unit
) {
    @Composable
    operator fun invoke(it: BackStackEntry) {
        // The Unit key runs this effect once when the route enters composition, not on every
        // recomposition.
        LaunchedEffect(Unit) { analytics.screenView(ScreenName.Attachments, emptyMap()) }
        AttachmentsScreen.Content(
            onBack = defaultOnBack
        )
    }
}
