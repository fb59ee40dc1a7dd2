/*
 * Shows the "Date" variant of TypeViewScreen in a ScreenWrapper, forwarding the back callback and
 * passing minValue 0 and maxValue 86400 as plain integers.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * TypeView Date Screen.
 */
object TypeViewDateScreen {
    const val route = "/type-view-date"
    const val title = "TypeView Date"

    @Composable
    fun Content(modifier: Modifier = Modifier, onBack: () -> Unit = {}) {
        // Only the wrapper sees the caller's modifier; the inner view is sized by a new Modifier
        // carrying the wrapper's padding alone.
        ScreenWrapper(title = title, onNavigateBack = onBack, modifier = modifier) { padding ->
            TypeViewScreen(
                dataType = "Date",
                minValue = 0,
                maxValue = 86400,
                modifier = Modifier.padding(padding)
            )
        }
    }
}
