/*
 * Builds six sample activity type items and renders the activity type bottom sheet with them as a
 * desktop preview. The first three indices get fixed abbreviations and domains, later ones get
 * numbered placeholders, and only index 0 is flagged as an asset.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeBottomSheetContentUI
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ui.DomainItemBadge

@Preview
@Composable
private fun ActivityTypeBottomSheetContentPreview() {
    // Each item gets one badge whose text is five times its index, so index 3 shows 15.
    val items = (0..5).toList().map { index ->
        ActivityTypeDisplayItem(
            id = index.toString(),
            name = "Classification $index",
            abbreviation = when (index) {
                0 -> "CWI"
                1 -> "CWW"
                2 -> "CWSR"
                else -> "CODE $index"
            },
            domain = when (index) {
                0 -> "INSP"
                1 -> "WO"
                2 -> "SR"
                else -> "DC $index"
            },
            isAsset = index == 0,
            badges = listOf(
                DomainItemBadge(
                    text = (index * 5).toString(),
                    contentColor = Color.White,
                    containerColor = Color.LightGray
                )
            )
        )
    }

    // Passes the full list, the first item, an empty string and five no-op callbacks, so
    // interacting with the preview changes nothing.
    ActivityTypeBottomSheetContentUI(
        items,
        items[0],
        "",
        {},
        {},
        {},
        {},
        {}
    )
}
