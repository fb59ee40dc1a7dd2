/*
 * Opens the attachments bottom sheet in two ways: one reports an activity-attachment target
 * through the callback, the other sets a visibility flag. Each then calls the suspending show().
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.welvavex.data.repository.util.DocumentActionTarget

internal suspend fun showAttachmentsSheet(
    onAttachEvent: (DocumentActionTarget, Boolean) -> Unit,
    attachmentsSheetState: SheetState
) {
    // This runs before show(), so the target is reported even if the coroutine is cancelled while
    // the sheet animates.
    onAttachEvent(
        DocumentActionTarget.ActivityAttachmentDocument,
        true
    )
    attachmentsSheetState.show()
}

private suspend fun showAttachmentsSheet(
    attachmentsSheetState: SheetState,
    showAttachmentsSheet: MutableState<Boolean>,
) {
    showAttachmentsSheet.value = true
    attachmentsSheetState.show()
}
