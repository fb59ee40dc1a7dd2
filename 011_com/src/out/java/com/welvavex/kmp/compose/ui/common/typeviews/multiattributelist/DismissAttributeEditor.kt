/*
 * Hides the editor sheet and clears its visible flag, leaving the edited index unchanged.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

/**
 * Dismisses the bottom sheet attribute editor
 */
private suspend fun dismissAttributeEditor(
    bottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>
) {
    bottomSheetState.hide()
    // Runs only after hide() returns.
    editorVisible.value = false
}
