/*
 * Renders the activity-type bottom sheet in the desktop preview with six generated items and
 * callbacks that do nothing, so its layout can be checked without real data.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeBottomSheetContentUI
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ui.DomainItemBadge

@Composable
@Preview
private fun ActivityTypeBottomSheetContentPreview() {
    // Indices 0 to 5 give six items; only index 0 gets true for the fifth argument, and each badge
    // label is the index times five, so index 3 shows "15".
    val items = (0..5).toList().map {
        ActivityTypeDisplayItem(
            it.toString(),
            "Classification $it",
            when(it) {
                // Indices 0 to 2 get fixed codes; from 3 on, the index is appended instead, as in
                // "CODE 4".
                0 -> "CWI"
                1 -> "CWW"
                2 -> "CWSR"
                else -> "CODE $it"
            },
            when(it) {
                0 -> "INSP"
                1 -> "WO"
                2 -> "SR"
                else -> "DC $it"
            },
            it == 0,
            listOf(
                DomainItemBadge(
                    label =(it * 5).toString(),
                    labelColor = Color.White,
                    backgroundColor = Color.LightGray
                )
            )

        )
    }
    // The first item is passed as selected and the search keyword is empty, so the sheet opens
    // with item 0 chosen.
    ActivityTypeBottomSheetContentUI(
        items = items,
        selectedItem = items[0],
        searchKeyword = "",
        onClickImport = {},
        onItemClick = {},
        onBackNavigation = {},
        onValueChangeSearch = {},
        onClickScanBarcode = {}
    )
}
