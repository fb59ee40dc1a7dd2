/*
 * Declares a route and title for a screen that renders only an empty ScreenWrapper, with a plain
 * Modifier and a no-op back handler used when null is passed.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object TypeViewAssetsScreen {
    const val route = "/type-view-assets"
    const val title = "TypeView Assets"

    @Composable
    fun Content(
        modifier: Modifier? = Modifier,
        onBack: (() -> Unit)? = {},
    ) {
        ScreenWrapper(
            title = title,
            modifier = modifier ?: Modifier,
            onBack = onBack ?: {},
        ) {
        }
    }
}
