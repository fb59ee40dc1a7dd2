/*
 * Opens the attachments sheet by setting the flag to true before suspending in show(), so the flag
 * is already true while the sheet animates open.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal class ShowAttachmentsSheet(
    private val attachmentsSheetState: SheetState,
    private val showAttachmentsSheet: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        showAttachmentsSheet.value = true
        attachmentsSheetState.show()
    }
}
