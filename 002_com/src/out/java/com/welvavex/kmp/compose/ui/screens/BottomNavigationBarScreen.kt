/*
 * Renders BottomNavigationBarTestPage inside ScreenWrapper under this object's title, passing the
 * caller's modifier and back callback through.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object BottomNavigationBarScreen {
    const val route = "/bottom-navigation-bar"
    const val title = "Bottom Navigation Bar"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        onBack: () -> Unit = {}
    ) {
        // onBack defaults to an empty lambda, so callers that omit it hand the wrapper a back
        // action that does nothing.
        ScreenWrapper(
            title = title,
            modifier = modifier,
            onBack = onBack
        ) {
            BottomNavigationBarTestPage()
        }
    }
}
