/*
 * Renders a desktop preview of ActivityTypeBottomSheetContentUI using six generated display items
 * and no-op callbacks, so the sheet can be viewed without real data.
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
    // Ids run 0 to 5. Items 0–2 get fixed codes and 3–5 get numbered ones: item 4 becomes "CODE 4"
    // in group "DC 4", with a badge labelled "20" (4 * 5). Only item 0 is system defined.
    val activityTypes = (0..5).toList().map {
        ActivityTypeDisplayItem(
            id = "$it",
            displayName = "Classification $it",
            domainItemId = when (it) {
                0 -> "CWI"
                1 -> "CWW"
                2 -> "CWSR"
                else -> "CODE $it"
            },
            groupId = when (it) {
                0 -> "INSP"
                1 -> "WO"
                2 -> "SR"
                else -> "DC $it"
            },
            isSystemDefined = it == 0,
            badges = listOf(
                DomainItemBadge(
                    label = "${it * 5}",
                    parentColor = Color.White,
                    userColor = Color.LightGray
                )
            )
        )
    }

    // Item 0 also serves as the targeted grouped entry, and the filter starts empty. The callbacks
    // do nothing, so clicks change no state.
    ActivityTypeBottomSheetContentUI(
        activityTypeDisplayList = activityTypes,
        targetGroupedActivityTypeDisplayList = activityTypes[0],
        activityFilterText = "",
        onActivityTypeGroupSelected = {},
        onActivityTypeItemSelected = {},
        onBackClicked = {},
        onClosePressed = {},
        onUpdateActivityChooserText = {}
    )
}
