/*
 * Closes the add-comments sheet, then raises a cancel-comment event.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import com.welvavex.kmp.compose.ui.content.domainitem.CommentsEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents

private suspend fun hideAddCommentsSheet(
    addCommentsFormSheetState: SheetState,
    raiseEvent: (DomainItemEvents) -> Unit
) {
    // hide() suspends until the hide animation finishes, so the cancel event is raised only after
    // the sheet is gone.
    addCommentsFormSheetState.hide()
    raiseEvent(DomainItemEvents.AddCommentsFormEvent(CommentsEvents.CancelAddComment))
}
