/*
 * The reverse order of hideAttachments: sets the visibility flag first, then suspends while the
 * sheet animates open.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

suspend fun showAttachments(
    attachmentsSheetState: SheetState,
    showAttachmentsSheet: MutableState<Boolean>,
) {
    showAttachmentsSheet.value = true
    attachmentsSheetState.show()
}
