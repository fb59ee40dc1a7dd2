/*
 * Builds the demo screen for stock item views. Content passes the title and back callback to
 * ScreenWrapper, whose body is a padded column with even spacing. Unlike the other TypeView
 * screens here, this column starts straight with items and has no group header.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object TypeViewStockItemsScreen {

    const val route = "/type-view-stock-items"

    const val title = "TypeView Stock Items"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        onBack: () -> Unit = {}
    ) {

        ScreenWrapper(
            title = title,
            modifier = modifier,
            onBackClick = onBack
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(Sizes.SPACE_MEDIUM.dp),
                verticalArrangement = Arrangement.spacedBy(Sizes.SPACE_REGULAR.dp)
            ) {
                TypeViewComponent.typeViewStockItems(
                    label = "Stock Items",
                    value = "Stock Items"
                )

                // This second sample has a distinct label and value, while the first sample
                // repeats one string for both.
                TypeViewComponent.typeViewStockItems(
                    label = "Stock Items Label",
                    value = "Stock Items Value"
                )
            }
        }
    }
}
