/*
 * Marks the attachments sheet as shown, then suspends while the sheet state opens.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun showAttachmentsSheet(
    attachmentsSheetState: SheetState,
    showAttachmentsSheet: MutableState<Boolean>,
) {
    // The flag stays true even if show() below throws or is cancelled.
    showAttachmentsSheet.value = true
    attachmentsSheetState.show()
}
