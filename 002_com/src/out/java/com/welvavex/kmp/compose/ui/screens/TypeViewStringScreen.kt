/*
 * Gives a constant route and title, and Content, which calls ScreenWrapper with them and places
 * TypeViewStringSamplesContent inside.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object TypeViewStringScreen {

    const val route: String = "/type-view-string"
    const val title: String = "TypeView String"

    /**
     * When no onBack is given, the default empty lambda is forwarded, so a back action from the
     * wrapper does nothing.
     */
    @Composable
    fun Content(modifier: Modifier = Modifier, onBack: () -> Unit = {}) {
        ScreenWrapper(
            modifier = modifier,
            title = title,
            onBack = onBack,
        ) {
            TypeViewStringSamplesContent()
        }
    }
}
