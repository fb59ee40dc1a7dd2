/*
 * Closes the add-comment sheet, then raises a save-comment event carrying the form's values.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState

import com.welvavex.kmp.compose.ui.content.domainitem.CommentsEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents

internal suspend fun hideSheetAndSaveComment(
    addCommentsFormSheetState: SheetState,
    raiseEvent: (DomainItemEvents) -> Unit,
    isPrivate: Boolean,
    commentText: String,
    initialId: Long
) {
    // Suspends until the sheet finishes hiding; if the coroutine is cancelled here, no save event
    // is raised.
    addCommentsFormSheetState.hide()
    raiseEvent(
        DomainItemEvents.AddCommentsFormEvent(
            CommentsEvents.SaveComment(
                isPrivate = isPrivate,
                commentText = commentText,
                initialId = initialId
            )
        )
    )
}
