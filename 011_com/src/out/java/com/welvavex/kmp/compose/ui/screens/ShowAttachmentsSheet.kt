/*
 * Raises the visibility flag first, then suspends on show() while the attachments sheet opens.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal suspend fun showAttachmentsSheet(
    attachmentsSheetState: SheetState,
    showAttachmentsSheet: MutableState<Boolean>
) {
    showAttachmentsSheet.value = true
    attachmentsSheetState.show()
}
