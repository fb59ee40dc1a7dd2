/*
 * Targets the comment with the given id for attachment and passes false to the quick-action
 * callback. Then it suspends while showing the sheet, so both callbacks run before it appears.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState

import com.welvavex.data.repository.util.DocumentActionTarget

internal suspend fun showAttachmentsSheetForComment(onAttachEvent: (DocumentActionTarget, Boolean) -> Unit,
                                           id: Long,
                                           onAttachQuickActionClicked: (Boolean) -> Unit,
                                           attachmentsSheetState: SheetState) {
    onAttachEvent(
        DocumentActionTarget.ActivityCommentDocument(id),
        true
    )
    onAttachQuickActionClicked(false)
    attachmentsSheetState.show()
}
