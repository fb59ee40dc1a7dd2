/*
 * Closes the editor bottom sheet, then marks the editor as not visible.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

suspend fun hideEditor(
    bottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>
) {
    bottomSheetState.hide()
    // hide() suspends, so this runs only after the sheet has finished hiding.
    editorVisible.value = false
}
