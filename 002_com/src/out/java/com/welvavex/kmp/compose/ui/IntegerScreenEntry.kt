/*
 * Lets navigation show TypeViewIntegerScreen: invoking an instance as a composable renders that
 * screen's content.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.screens.TypeViewIntegerScreen
import moe.tlaster.precompose.navigation.BackStackEntry

/**
 * The back action is fixed at construction and passed on every render.
 */
internal class IntegerScreenEntry(private val defaultOnBack: () -> Unit) {
    @Composable
    operator fun invoke(
        backStackEntry: BackStackEntry
    ) {
        TypeViewIntegerScreen.Content(
            onBack = defaultOnBack
        )
    }
}
