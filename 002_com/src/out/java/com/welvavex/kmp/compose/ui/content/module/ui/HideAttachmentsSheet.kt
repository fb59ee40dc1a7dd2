/*
 * Hides the attachments bottom sheet. The visibility flag is cleared first, so it is already false
 * while the suspending hide animation runs.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

class HideAttachmentsSheet(
    private val attachmentsSheetState: SheetState,
    private val showAttachmentsSheet: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        showAttachmentsSheet.value = false
        attachmentsSheetState.hide()
    }
}
