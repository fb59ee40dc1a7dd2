/*
 * Hides the attachments bottom sheet and then calls onAttachEvent with the current target and
 * attachAction set to false.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

import com.welvavex.data.repository.util.DocumentActionTarget

private class GISFeatureEditCloseAttachmentsSheetAction(
    private val attachmentsSheetState: SheetState,
    val onAttachEvent: (target: DocumentActionTarget, attachAction: Boolean) -> Unit,
    val attachmentTargetDelegate: MutableState<DocumentActionTarget>
) {
    // Hides the attachments sheet before reporting the current attachment target.
    suspend operator fun invoke() {
        // hide suspends until the sheet is hidden, so this must run in a coroutine.
        attachmentsSheetState.hide()
        onAttachEvent(
            attachmentTargetDelegate.value,
            false
        )
    }

}
