/*
 * Shows the "Double" variant of TypeViewScreen in a ScreenWrapper, with the integer bounds 0 and
 * 1000, the same range the Assets screen passes.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * TypeView Double Screen.
 */
object TypeViewDoubleScreen {
    const val route = "/type-view-double"
    const val title = "TypeView Double"

    @Composable
    fun Content(modifier: Modifier = Modifier, onBack: () -> Unit = {}) {
        // TypeViewScreen receives the wrapper's padding through a new Modifier, so the caller's
        // modifier affects only ScreenWrapper.
        ScreenWrapper(title = title, onNavigateBack = onBack, modifier = modifier) { padding ->
            TypeViewScreen(
                dataType = "Double",
                minValue = 0,
                maxValue = 1000,
                modifier = Modifier.padding(padding)
            )
        }
    }
}
