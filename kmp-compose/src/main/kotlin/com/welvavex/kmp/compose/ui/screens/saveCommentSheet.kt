/*
 * Hides the add-comment form sheet, then raises a save event carrying the privacy flag, text and
 * id passed in.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState

import com.welvavex.kmp.compose.ui.content.domainitem.CommentsEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents

internal suspend fun saveCommentSheet(
    addCommentsFormSheetState: SheetState,
    raiseEvent: (DomainItemEvents) -> Unit,
    isPrivate: Boolean,
    commentText: String,
    initialId: Long
) {
    // hide() suspends, so the save event is raised only after it returns.
    addCommentsFormSheetState.hide()
    raiseEvent(
        DomainItemEvents.AddCommentsFormEvent(
            CommentsEvents.SaveComment(
                isPrivate,
                commentText,
                initialId
            )
        )
    )
}
