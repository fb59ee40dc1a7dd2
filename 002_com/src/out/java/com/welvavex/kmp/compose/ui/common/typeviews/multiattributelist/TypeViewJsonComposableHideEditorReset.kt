/*
 * Closes the editor bottom sheet, marks the editor hidden, and clears which item it was editing.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

suspend fun hideEditorAndReset(
    bottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>,
    editorIndex: MutableState<Int>
) {
    bottomSheetState.hide()
    editorVisible.value = false
    // -1 means no existing item is selected.
    editorIndex.value = -1
}
