/*
 * Hides the attachments bottom sheet, suspending until it is hidden, and only then reports the
 * current attachment target to the callback with a false flag.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.welvavex.data.repository.util.DocumentActionTarget

internal suspend fun hideAttachmentsSheet(
    attachmentsSheetState: SheetState,
    onAttachEvent: (DocumentActionTarget, Boolean) -> Unit,
    attachmentTarget: MutableState<DocumentActionTarget>
) {
    attachmentsSheetState.hide()
    onAttachEvent(attachmentTarget.value, false)
}
