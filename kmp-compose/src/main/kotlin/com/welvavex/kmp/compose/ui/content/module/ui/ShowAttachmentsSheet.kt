/*
 * Opens the attachments bottom sheet by setting its visibility flag, then animating it into view.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal suspend fun showAttachmentsSheet(
    attachmentsSheetState: SheetState,
    showAttachmentsSheet: MutableState<Boolean>
) {
    // show() suspends until its animation ends, so the flag is already true while the sheet opens.
    showAttachmentsSheet.value = true
    attachmentsSheetState.show()
}
