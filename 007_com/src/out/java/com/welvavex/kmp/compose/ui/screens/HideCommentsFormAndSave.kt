/*
 * Closes the add-comment sheet, then raises one save event that wraps the privacy flag, text and
 * id. Callers need a coroutine, because hiding suspends.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState

import com.welvavex.kmp.compose.ui.content.domainitem.CommentsEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents

internal suspend fun hideCommentsFormAndSave(addCommentsFormSheetState: SheetState,
                                    raiseEvent: (DomainItemEvents) -> Unit, isPrivate: Boolean,
                                    commentText: String, initialId: Long) {
    // Suspends until the sheet is hidden; if the coroutine is cancelled first, no save event is
    // raised.
    addCommentsFormSheetState.hide()
    raiseEvent(
        DomainItemEvents.AddCommentsFormEvent(
            CommentsEvents.SaveComment(
                isPrivate,
                commentText, initialId
            )
        )
    )
}
