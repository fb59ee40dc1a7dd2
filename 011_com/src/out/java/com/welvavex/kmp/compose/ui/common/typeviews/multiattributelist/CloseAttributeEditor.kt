/*
 * Hides the editor bottom sheet, then clears its visible flag and resets the edited index to -1.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

/**
 * Handles closing the attribute editor
 */
private suspend fun closeAttributeEditor(
    bottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>,
    editorIndex: MutableState<Int>
) {
    bottomSheetState.hide()
    editorVisible.value = false
    // -1 marks no existing item.
    editorIndex.value = -1
}
