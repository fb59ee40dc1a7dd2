/*
 * Closes the attachments sheet by setting the shared visibility flag to false and then suspending
 * until the sheet state has finished hiding.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal class HideAttachmentsSheet(
    private val attachmentsSheetState: SheetState,
    private val showAttachmentsSheet: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        showAttachmentsSheet.value = false
        attachmentsSheetState.hide()
    }
}
