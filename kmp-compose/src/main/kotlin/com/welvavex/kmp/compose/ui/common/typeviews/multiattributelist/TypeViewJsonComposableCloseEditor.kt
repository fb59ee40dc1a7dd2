/*
 * Closes the editor sheet, then clears its visible flag and its selected index.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal suspend fun typeViewJsonComposableCloseEditor(
    bottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>,
    editorIndex: MutableState<Int>,
) {
    bottomSheetState.hide()
    editorVisible.value = false

    // -1 means no existing item is selected, the same value the create path sets.
    editorIndex.value = -1
}
