/*
 * Closes the editor by clearing the shared visibility flag before suspending on the sheet's hide,
 * leaving the session key and index untouched.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal class StoreroomMaterialsEditorHide(
    private val bottomSheetState: SheetState,
    private val editorVisibleState: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        editorVisibleState.value = false
        bottomSheetState.hide()
    }
}
