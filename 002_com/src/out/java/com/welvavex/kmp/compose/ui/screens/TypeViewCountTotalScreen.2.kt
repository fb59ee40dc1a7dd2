/*
 * Shows the "CountTotal" variant of TypeViewScreen inside a ScreenWrapper titled with this
 * object's title, with bounds 0 to 50000, the widest range among these screens.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * TypeView CountTotal Screen.
 */
object TypeViewCountTotalScreen {
    const val route = "/type-view-count-total"
    const val title = "TypeView CountTotal"

    /**
     * onBack defaults to an empty lambda, so the screen can be shown without a back handler being
     * supplied.
     */
    @Composable
    fun Content(modifier: Modifier = Modifier, onBack: () -> Unit = {}) {
        // The padding given by the wrapper is applied to TypeViewScreen, while the outer modifier
        // stays on ScreenWrapper.
        ScreenWrapper(title = title, onNavigateBack = onBack, modifier = modifier) { padding ->
            TypeViewScreen(
                dataType = "CountTotal",
                minValue = 0,
                maxValue = 50000,
                modifier = Modifier.padding(padding)
            )
        }
    }
}
