/*
 * Pairs a constant route and title with a Content composable that hands the title, modifier and
 * back callback to ScreenWrapper.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object TypeViewStringScreen {
    /**
     * As a const, route is fixed at compile time and can be read without composing Content.
     */
    const val route = "/type-view-string"
    const val title = "TypeView String"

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
