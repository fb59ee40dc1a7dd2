/*
 * Suspends until the attachments sheet hides, then sets its visibility flag to false.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

suspend fun HideAttachmentsSheet(attachmentsSheetState: SheetState, showAttachmentsSheet: MutableState<Boolean>) {
    attachmentsSheetState.hide()
    showAttachmentsSheet.value = false
}
