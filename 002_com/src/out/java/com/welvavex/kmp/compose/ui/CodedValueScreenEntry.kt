/*
 * Lets navigation show TypeViewCodedValueScreen: invoking an instance as a composable renders that
 * screen's content.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.screens.TypeViewCodedValueScreen
import moe.tlaster.precompose.navigation.BackStackEntry

/**
 * The back action is fixed at construction and passed on every render.
 */
internal class CodedValueScreenEntry(private val defaultOnBack: () -> Unit) {
    @Composable
    operator fun invoke(
        backStackEntry: BackStackEntry
    ) {
        TypeViewCodedValueScreen.Content(
            onBack = defaultOnBack
        )
    }
}
