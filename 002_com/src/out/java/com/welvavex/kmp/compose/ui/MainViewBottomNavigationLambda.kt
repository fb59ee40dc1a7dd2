/*
 * Renders the bottom navigation bar screen for any back stack entry, ignoring the entry and
 * passing the stored back callback through.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.screens.BottomNavigationBarScreen
import moe.tlaster.precompose.navigation.BackStackEntry

internal class MainViewBottomNavigationLambda(
    private val defaultOnBack: () -> Unit
) {
    @Composable
    operator fun invoke(it: BackStackEntry) {
        BottomNavigationBarScreen.Content(onBack = defaultOnBack)
    }
}
