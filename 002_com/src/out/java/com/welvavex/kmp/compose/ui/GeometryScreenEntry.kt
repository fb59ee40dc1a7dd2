/*
 * Lets navigation show TypeViewGeometryScreen: invoking an instance as a composable renders that
 * screen's content.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.screens.TypeViewGeometryScreen
import moe.tlaster.precompose.navigation.BackStackEntry

/**
 * The back action is fixed at construction and passed on every render.
 */
internal class GeometryScreenEntry(private val defaultOnBack: () -> Unit) {
    @Composable
    operator fun invoke(
        backStackEntry: BackStackEntry
    ) {
        TypeViewGeometryScreen.Content(
            onBack = defaultOnBack
        )
    }
}
