/*
 * Animates the attachments sheet closed, suspending until hide() returns, and only then clears its
 * visibility flag.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

suspend fun hideAttachments(
    attachmentsSheetState: SheetState,
    showAttachmentsSheet: MutableState<Boolean>,
) {
    attachmentsSheetState.hide()
    showAttachmentsSheet.value = false
}
