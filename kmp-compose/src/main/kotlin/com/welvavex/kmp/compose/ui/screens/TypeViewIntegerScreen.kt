/*
 * Pairs a constant route and title with a Content composable that hands the title, modifier and
 * back callback to ScreenWrapper.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object TypeViewIntegerScreen {
    const val route = "/type-view-integer"
    const val title = "TypeView Integer"

    /**
     * If the caller omits onBack, the default callback does nothing.
     */
    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        onBack: () -> Unit = {}
    ) {
        ScreenWrapper(
            title = title,
            modifier = modifier,
            onBack = onBack
        ) {}
    }
}
