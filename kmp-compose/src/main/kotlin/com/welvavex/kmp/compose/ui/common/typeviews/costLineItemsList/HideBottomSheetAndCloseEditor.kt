/*
 * Hides the sheet, then clears the editor flag.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

private suspend fun hideBottomSheetAndCloseEditor(bottomSheetState: SheetState, editorVisible: MutableState<Boolean>) {
    bottomSheetState.hide()
    // Runs only after hide() returns, so if the hide is cancelled the flag stays true.
    editorVisible.value = false
}
