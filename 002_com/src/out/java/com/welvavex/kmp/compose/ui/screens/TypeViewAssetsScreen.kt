/*
 * Shows the "Assets" variant of the shared TypeViewScreen inside a ScreenWrapper, which gets the
 * title and back callback, and passes the fixed bounds 0 and 1000 as minValue and maxValue.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * TypeView Assets Screen.
 */
object TypeViewAssetsScreen {
    const val route = "/type-view-assets"
    const val title = "TypeView Assets"

    @Composable
    fun Content(modifier: Modifier = Modifier, onBack: () -> Unit = {}) {
        // The caller's modifier goes only to the wrapper; TypeViewScreen gets a fresh Modifier
        // holding just the wrapper's padding.
        ScreenWrapper(title = title, onNavigateBack = onBack, modifier = modifier) { padding ->
            TypeViewScreen(
                dataType = "Assets",
                minValue = 0,
                maxValue = 1000,
                modifier = Modifier.padding(padding)
            )
        }
    }
}
