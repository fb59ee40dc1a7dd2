/*
 * Pairs a constant route and title with a Content composable that hands the title, modifier and
 * back callback to ScreenWrapper.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object TypeViewStockItemsScreen {
    const val route = "/type-view-stock-items"
    const val title = "TypeView Stock Items"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        onBack: () -> Unit = {}
    ) {
        // The trailing lambda is empty, so this screen adds no body of its own.
        ScreenWrapper(
            title = title,
            modifier = modifier,
            onBack = onBack
        ) {}
    }
}
