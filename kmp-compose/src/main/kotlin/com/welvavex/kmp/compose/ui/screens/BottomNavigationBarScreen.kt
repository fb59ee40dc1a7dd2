/*
 * Defines a screen, identified by its title and route constants, that shows the shared bottom
 * navigation bar inside ScreenWrapper.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.common.BottomNavigationBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object BottomNavigationBarScreen {

    const val title = "Bottom Navigation Bar"
    const val route = "/bottom-navigation-bar"

    @Composable
    fun Content(modifier: Modifier = Modifier, onBack: () -> Unit = {}) {
        ScreenWrapper(
            modifier = modifier,
            title = title,
            onBack = onBack,
        ) {
            BottomNavigationBar()
        }
    }
}
