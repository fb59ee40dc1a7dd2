/*
 * Lets navigation show TypeViewAssetsScreen: invoking an instance as a composable renders that
 * screen's content.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.screens.TypeViewAssetsScreen
import moe.tlaster.precompose.navigation.BackStackEntry

internal class AssetsScreenEntry(private val defaultOnBack: () -> Unit) {
    @Composable
    operator fun invoke(
        backStackEntry: BackStackEntry
    ) {
        // onBack always receives the callback given to the constructor.
        TypeViewAssetsScreen.Content(
            onBack = defaultOnBack
        )
    }
}
