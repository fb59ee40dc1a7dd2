/*
 * Holds one shared composable that gets the app chooser view model through Koin, collects its UI
 * state as Compose state and renders the chooser screen with it.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.internal.composableLambdaInstance
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserScreenComposable
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserViewModel
import moe.tlaster.precompose.koin.koinViewModel

object `ComposableSingletons$AppChooserFromListScreenKt` {
    internal val `lambda$1271589726`: (Composer, Int) -> Unit = composableLambdaInstance(1271589726, false) @Composable {
        val viewModel = koinViewModel(AppChooserViewModel::class)
        // collectAsState makes the screen recompose each time the view model's uiState emits a new
        // value.
        val uiState = viewModel.uiState.collectAsState()
        AppChooserScreenComposable(uiState)
    } as (Composer, Int) -> Unit
}
