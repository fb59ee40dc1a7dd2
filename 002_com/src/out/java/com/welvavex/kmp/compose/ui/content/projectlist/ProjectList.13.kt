package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.kmp.compose.data.model.SettingsItem
import com.welvavex.kmp.compose.ui.content.projectDetails.ProjectAction

// This file holds part of the project list screen's helpers: the read and write
// accessors for the remembered bitmap of a list item, and the click handler for
// an entry in the more-actions sheet. The other members of the screen are declared elsewhere.

private fun moreActionsItemClick(
    onActionClick: (ProjectAction) -> Unit,
    item: SettingsItem, index: Int
) {
    // The sheet entry's id alone selects the action, so reordering the sheet does not change which
    // action runs.
    onActionClick(ProjectAction.from(item.id))
}

private fun appBitmap(appBitmapState: MutableState<ImageBitmap>): ImageBitmap =
    appBitmapState.value

private fun setAppBitmap(appBitmapState: MutableState<ImageBitmap>, bitmap: ImageBitmap) {
    // Writing the state's value makes composables that read it recompose with the new bitmap.
    appBitmapState.value = bitmap
}
