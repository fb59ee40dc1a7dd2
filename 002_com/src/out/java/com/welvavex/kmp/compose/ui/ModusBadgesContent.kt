/*
 * Shows the badges screen for a back stack entry, wiring its back action to the injected back
 * handler. Nothing else is passed to it.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.screens.ModusBadgesScreen
import moe.tlaster.precompose.navigation.BackStackEntry

internal class ModusBadgesContent(
    private val defaultOnBack: () -> Unit,
) {
    @Composable
    operator fun invoke(
        it: BackStackEntry,
    ) {
        ModusBadgesScreen.Content(
            onBack = defaultOnBack,
        )
    }
}
