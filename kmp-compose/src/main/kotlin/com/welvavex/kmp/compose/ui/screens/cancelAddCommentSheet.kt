/*
 * Hides the add-comment form sheet, then tells the item screen that adding the comment was
 * cancelled.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState

import com.welvavex.kmp.compose.ui.content.domainitem.CommentsEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents

internal suspend fun cancelAddCommentSheet(
    addCommentsFormSheetState: SheetState,
    raiseEvent: (DomainItemEvents) -> Unit
) {
    // hide() suspends, so the cancel event below is raised only after it returns.
    addCommentsFormSheetState.hide()
    raiseEvent(DomainItemEvents.AddCommentsFormEvent(CommentsEvents.CancelAddComment))
}
