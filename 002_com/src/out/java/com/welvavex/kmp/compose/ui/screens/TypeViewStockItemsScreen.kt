/*
 * Keeps a fixed route and title, and its Content composable forwards modifier, title and onBack
 * into ScreenWrapper around TypeViewStockItemsSamplesContent.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object TypeViewStockItemsScreen {

    const val route: String = "/type-view-stock-items"
    const val title: String = "TypeView Stock Items"

    @Composable
    fun Content(modifier: Modifier = Modifier, onBack: () -> Unit = {}) {
        ScreenWrapper(
            modifier = modifier,
            title = title,
            onBack = onBack,
        ) {
            // The sample content is ScreenWrapper's trailing lambda, so ScreenWrapper controls
            // where it is composed.
            TypeViewStockItemsSamplesContent()
        }
    }
}
