/*
 * Hides the add comments sheet, then raises the event that cancels the comment form.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import com.welvavex.kmp.compose.ui.content.domainitem.CommentsEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents

/** Hides the add comments sheet and cancels the comment form. */
internal suspend fun cancelAddCommentsForm(
    addCommentsFormSheetState: SheetState,
    raiseEvent: (DomainItemEvents) -> Unit,
) {
    // hide() suspends until the sheet is hidden, so the cancel event follows it.
    addCommentsFormSheetState.hide()
    raiseEvent(DomainItemEvents.AddCommentsFormEvent(CommentsEvents.CancelAddComment))
}
