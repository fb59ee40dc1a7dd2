/*
 * Opens the attachments sheet by setting its show flag first, then waiting while the sheet state
 * shows it.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

suspend fun openAttachmentsSheet(
    attachmentsSheetState: SheetState,
    showAttachmentsSheet: MutableState<Boolean>
) {
    showAttachmentsSheet.value = true
    attachmentsSheetState.show()
}
