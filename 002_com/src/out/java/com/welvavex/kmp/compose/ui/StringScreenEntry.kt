/*
 * Lets navigation show TypeViewStringScreen: invoking an instance as a composable renders that
 * screen's content.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.screens.TypeViewStringScreen
import moe.tlaster.precompose.navigation.BackStackEntry

internal class StringScreenEntry(private val defaultOnBack: () -> Unit) {
    @Composable
    operator fun invoke(
        backStackEntry: BackStackEntry
    ) {
        // onBack always receives the callback given to the constructor.
        TypeViewStringScreen.Content(
            onBack = defaultOnBack
        )
    }
}
