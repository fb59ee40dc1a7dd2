package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Route and title are compile-time constants, usable wherever a constant expression is required.
 */
object TypeViewPositionMetaDataScreen {
    const val route = "/type-view-position-meta-data"
    const val title = "TypeView Position MetaData"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        onBack: () -> Unit = {}
    ) {
        ScreenWrapper(
            title = title,
            modifier = modifier,
            onBack = onBack
        ) {}
    }
}
