/*
 * Shows the "ExternalUrl" variant of TypeViewScreen in a ScreenWrapper, which gets the title and
 * back callback, with minValue 0 and maxValue 1000.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * TypeView External Url Screen.
 */
object TypeViewExternalUrlScreen {
    /**
     * route and title are compile-time constants, so they can be read without composing Content.
     */
    const val route = "/type-view-external-url"
    const val title = "TypeView External Url"

    @Composable
    fun Content(modifier: Modifier = Modifier, onBack: () -> Unit = {}) {
        ScreenWrapper(title = title, onNavigateBack = onBack, modifier = modifier) { padding ->
            TypeViewScreen(
                dataType = "ExternalUrl",
                minValue = 0,
                maxValue = 1000,
                modifier = Modifier.padding(padding)
            )
        }
    }
}
